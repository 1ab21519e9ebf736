package me.obvavex.Broadcast;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Holds data.yml, the plug-in's own data (kept across a reload), in one instance.
 */
public class SettingsManager {

	private static final SettingsManager instance = new SettingsManager();

	private FileConfiguration data;
	private File dataFile;

	private SettingsManager() {
	}

	public static SettingsManager getInstance() {
		return instance;
	}

	/**
	 * Loads data.yml from the plug-in's data folder, creating it when absent.
	 */
	public void setup(Plugin plugin) {
		dataFile = new File(plugin.getDataFolder(), "data.yml");
		if (!dataFile.exists()) {
			try {
				plugin.getDataFolder().mkdirs();
				dataFile.createNewFile();
			} catch (IOException e) {
				BcMessages.sendWarning("Could not create data.yml", false);
			}
		}
		data = YamlConfiguration.loadConfiguration(dataFile);
	}

	public FileConfiguration getData() {
		return data;
	}

	public void saveData() {
		try {
			data.save(dataFile);
		} catch (IOException e) {
			BcMessages.sendWarning("Could not save data.yml", false);
		}
	}
}
