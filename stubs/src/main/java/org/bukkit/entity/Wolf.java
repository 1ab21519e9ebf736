// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.entity;

public interface Wolf extends LivingEntity {
    boolean isAngry();
}
