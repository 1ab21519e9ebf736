// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration kept in a file. */
public abstract class FileConfiguration extends ConfigurationSection {

    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private ConfigurationSection defaults;

    public FileConfigurationOptions options() {
        return options;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    protected ConfigurationSection defaults() {
        return defaults;
    }

    @Override
    protected boolean copiesDefaults() {
        return options.copyDefaults();
    }

    public void save(File file) throws IOException {
        File folder = file.getAbsoluteFile().getParentFile();
        folder.mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws IOException {
        loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public abstract String saveToString();

    /**
     * Declares no InvalidConfigurationException, which Bukkit's loadFromString throws for
     * malformed text.
     */
    public abstract void loadFromString(String contents);
}
