// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers each method of the listener marked with EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);
}
