// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public interface World {

    String getName();

    /** The world's entities, players among them. */
    List<Entity> getEntities();
}
