// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in's main class; the host creates it through a PluginClassLoader. */
public abstract class JavaPlugin implements Plugin {

    private final PluginClassLoader loader;
    private FileConfiguration config;

    protected JavaPlugin() {
        this.loader = (PluginClassLoader) getClass().getClassLoader();
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return loader.description;
    }

    @Override
    public File getDataFolder() {
        return loader.dataFolder;
    }

    public Server getServer() {
        return loader.server;
    }

    public PluginCommand getCommand(String name) {
        return loader.server.getPluginCommand(name);
    }

    /** config.yml of the data folder, read once; values it lacks come from the jar's. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        URL defaults = loader.findResource("config.yml");
        if (defaults != null) {
            YamlConfiguration defaultConfig = new YamlConfiguration();
            try (InputStream in = defaults.openStream()) {
                defaultConfig.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read config.yml from the jar", e);
            }
            config.setDefaults(defaultConfig);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save config.yml", e);
        }
    }

    /** Writes the jar's config.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a file of the jar into the data folder, over an existing one only when replace is set. */
    public void saveResource(String resourcePath, boolean replace) {
        URL resource = loader.findResource(resourcePath);
        if (resource == null) {
            throw new IllegalArgumentException("The jar holds no " + resourcePath);
        }
        File target = new File(getDataFolder(), resourcePath);
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = resource.openStream()) {
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + resourcePath, e);
        }
    }
}
