// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

    private boolean copyDefaults;

    /** Whether the defaults' values are written and listed with the configuration's own. */
    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }
}
