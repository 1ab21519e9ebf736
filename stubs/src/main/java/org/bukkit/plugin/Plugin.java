// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {

    PluginDescriptionFile getDescription();

    File getDataFolder();

    void onEnable();

    void onDisable();
}
