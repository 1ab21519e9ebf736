/*
 * Plugin entry point that, on enable, loads data.yml through SettingsManager, reads the update and
 * interval settings, registers command executors and the listener, creates or migrates config.yml
 * and the message files, and starts the configured auto broadcasts before restoring state left in
 * data.yml by a previous run. A migration copies every option into a "config" section of data.yml,
 * overwrites config.yml with the bundled copy, then writes back the options that copy still has.
 * On disable it cancels broadcasts and saves data.yml. getEntityData and getServerStartTime supply
 * mob counts and the start time to other classes.
 */
package me.obvavex.Broadcast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Wolf;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Static reference assigned at the start of onEnable and returned by getInstance; it is null
	 * until the plugin has been enabled.
	 */
	private static Main plugin;
	private BcListener bcListener;
	/**
	 * Compared exactly with "config version" in config.yml; any other value, including a missing
	 * one read as 0, makes firstRunSettings migrate the config.
	 */
	private static final double CONFIG_VERSION = 1.1;
	private final File dir = new File("plugins/broad-cast"); // main dir
	private final File messageDir = new File(dir + "/messages"); // folder
	private final File yml = new File(dir, "config.yml"); // config file
	private boolean autoEnabled;
	private boolean autoUpdate;
	/**
	 * Set in onEnable from "Message Interval" multiplied by 60, so a configured 5 becomes 300;
	 * setInterval stores its argument without that conversion.
	 */
	private long interval;
	/**
	 * Starts as the class load time; setOldSettings replaces it with a start time saved in
	 * data.yml, so uptime can span a reload.
	 */
	private static long serverStartTime = System.currentTimeMillis();

	private SettingsManager settings = SettingsManager.getInstance(); // data.yml

	public Main() {
		// Created here but only registered with the plugin manager in onEnable.
		this.bcListener = new BcListener(this);
	}

	@Override
	public void onDisable() {
		// Broadcasts are cancelled first, then data.yml is written to disk so whatever other
		// classes placed in it is there on the next enable.
		BcAutoBroadcast.cancelAllBroadcasts();
		settings.saveData();
		BcMessages.sendInfo("v" + this.getDescription().getVersion()
				+ "is now disabled", false);
	}

	@Override
	public void onEnable() {
		// Assigned first so getInstance already works for classes called during the rest of
		// enable.
		plugin = this;

		settings.setup(this); // loads data.yml
		// Read before firstRunSettings creates or migrates config.yml, so these two values come
		// from the config as loaded at this point.
		autoUpdate = getConfig().getBoolean("Auto update");
		interval = getConfig().getLong("Message Interval");
		// Minutes to seconds, for example 2 becomes 120.
		interval = interval *60;

		setupCommands();
		firstRunSettings();
		setupAutoBroadcaster();

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(bcListener, this);

		// Runs after the auto broadcaster has been set up, so restored lines and restarted files
		// act on broadcasts that may already be scheduled.
		setOldSettings();

		BcMessages.sendInfo("v" + this.getDescription().getVersion()
				+ " is now enabled", false);

		if (!autoUpdate) {
			BcMessages.sendInfo("Auto update check disabled", false);
		} else {
			Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
				// check for updates off the main thread
				@Override
				public void run() {
					checkForUpdates();
				}
			});
		}
		try {
			Metrics metrics = new Metrics(this);
			// Refreshes metrics data for each message file key before the custom graphs are added
			// and sending starts.
			for (String messageFile : getConfig().getConfigurationSection("Message files").getKeys(false)) {
				BcMetrics.refreshAllData(messageFile);
			}
			BcMetrics.addCustomGraphs(metrics);
			metrics.start();
			BcMessages.sendInfo("Sending stats to mcstats", false);
		} catch (IOException e) {
			// An IOException from creating or starting Metrics is only logged; the plugin stays
			// enabled.
			BcMessages.sendInfo("Failed to submit stats to metrics", false);
			BcMessages.sendDebugWarning("Failed to submit stats to metrics", e,
					BcMessages.Priority.HIGHEST);
		}
	}

	/**
	 * Three cases: no config.yml writes the bundled default, a different config version triggers
	 * migration, and a matching version leaves the file alone; message files are checked in every
	 * case.
	 */
	private void firstRunSettings() {
		if (!yml.exists()) {
			this.saveDefaultConfig(); // creates default config using stored
										// config.yml

		} else if (getConfig().getDouble("config version") != CONFIG_VERSION) {
			BcMessages.sendDebugInfo("Updating config.yml",
					BcMessages.Priority.HIGH);
			// The current values must be copied to data.yml before saveResource overwrites
			// config.yml, otherwise they would be lost; reloadConfig then makes getConfig read the
			// new file so updateConfig can merge into it.
			getConfigValues();
			this.saveResource("config.yml", true); // overwrites with the bundled one
			this.reloadConfig(); // getConfig() now reads the bundled one
			updateConfig();
			BcMessages.sendInfo("Config.yml successfully updated!", false);
		}
		createMessageFiles();
	}

	/**
	 * Each key under "Message files" maps to a file name resolved inside messageDir, and only
	 * missing files are created; for example "Message files.default: messages.txt" gives
	 * plugins/broad-cast/messages/messages.txt.
	 */
	private void createMessageFiles() {
		Set<String> messageFiles = getConfig()
				.getConfigurationSection("Message files").getKeys(true);
		// all the keys under the "Message files" node
		if (messageFiles.isEmpty()) { // no message files configured
			messageFiles.add("default");// falls back to default and other
			messageFiles.add("other");
		}
		for (String messageFile : messageFiles) { // goes through each message file
			File file = new File(messageDir, getConfig().getString(
					"Message files." + messageFile));
			if (!file.exists()) { // if missing
				// mkdir returns true only when it actually made the folder, so the message is
				// logged just on first creation.
				if (messageDir.mkdir()) { // making folder
					BcMessages.sendDebugInfo("message directory made!",
							BcMessages.Priority.MEDIUM);
				}
				try {
					BcMessages.sendDebugInfo("[Broadcast++]  creating "
							+ messageFile + " messages file",
							BcMessages.Priority.MEDIUM);
					FileWriter fileWriter = new FileWriter(file);
					BufferedWriter bufferedWriter = new BufferedWriter(
							fileWriter);
					// Seed text is chosen by key name, ignoring case; a key other than default or
					// other gets an empty file.
					if (messageFile.equalsIgnoreCase("default")) {
						// Each line is one message: optional key="value" attributes such as
						// prefix, time, suffix, permission or option, then the text, which may
						// hold placeholders like %players%.
						bufferedWriter
								.write("prefix=\"[plugin]\" This server is running &6Broadcast++");
						bufferedWriter.newLine();

						bufferedWriter
								.write("prefix=\"[uptime]\" time=\"0\" Server up time: %uptime-days% days, "
										+ "%uptime-hours% hours, %uptime-minutes% minutes, %uptime-seconds% seconds");
						bufferedWriter.newLine();

						bufferedWriter
								.write("prefix=\"[mobs]\" time=\"0\" Mobs on the server: %mobs% mobs total, "
										+ "%mobs-boss% bosses, %mobs-hostile% hostile mobs, %mobs-passive% passive mobs");
						bufferedWriter.newLine();

						bufferedWriter
								.write("prefix=\"[players]\" Online players: %players%");
						bufferedWriter.newLine();

						bufferedWriter
								.write("suffix=\", or use /bca add!\" Add more messages to the messages.txt");
						bufferedWriter.newLine();

						bufferedWriter
						.write("suffix=\", or use /bca add!\" Add more messages to the messages.txt");


					} else if (messageFile.equalsIgnoreCase("other")) {
						bufferedWriter
								.write("This is a second broadcasting file, which is working asynchronous from the other broadcasting file!");
						bufferedWriter.newLine();

						bufferedWriter
								.write("permission=\"other\" this message is only displayed to people with the permission broadcast.bca.message.other");
						bufferedWriter.newLine();

						bufferedWriter
								.write("option=\"stop broadcast\" This message will be the last one broadcasted from this file, and this file will now stop broadcasting");

					}
					// Closing flushes the buffered lines into the file.
					bufferedWriter.close();
				} catch (IOException e) {
					BcMessages.sendWarning("[Broadcast++]  unable to create "
							+ file.getName(), false);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the asynchronous task from onEnable: the feed is set and checked first, then the
	 * results are read. A stable update is always announced, a beta only when "check beta" is
	 * true, and otherwise nothing is printed for a beta.
	 */
	private void checkForUpdates() {
		BcUpdateChecker
				.setURL("http://dev.bukkit.org/server-mods/broad-cast/files.rss");
		BcUpdateChecker.checkUpdate();
		if (BcUpdateChecker.isUpdateNeeded()) {
			if (!BcUpdateChecker.isUpdateBeta()) {
				BcMessages.sendInfo("a new version is available: "
						+ BcUpdateChecker.getVersion(), false);
				BcMessages.sendInfo("Get it from: " + BcUpdateChecker.getLink(),
						false);
			} else if (getConfig().getBoolean("check beta")) {
				BcMessages.sendInfo("There is a new beta build available for download",
						false);
				BcMessages.sendInfo("Please note, Beta builds will most likely contain bugs",
						false);
				BcMessages.sendDebugInfo("the last stable build is: "
						+ BcUpdateChecker.getVersion(),
						BcMessages.Priority.HIGH);
			}
		} else {
			BcMessages.sendInfo("You are running the most up to date version",
					false);
		}
	}

	private void setupCommands() {
		// All the commands
		this.getCommand("bc").setExecutor(new BcCommandExecutor(this));
		this.getCommand("hi").setExecutor(new BcCommandExecutor(this));
		this.getCommand("heroBrine").setExecutor(new BcCommandExecutor(this));
		this.getCommand("godSay").setExecutor(new BcCommandExecutor(this));
		this.getCommand("bca").setExecutor(new BcCommandExecutor(this));
		this.getCommand("bcInfo").setExecutor(new BcCommandExecutor(this));
		this.getCommand("bcHelp").setExecutor(new BcCommandExecutor(this));
		this.getCommand("server").setExecutor(new BcCommandExecutor(this));
		this.getCommand("gmCheck").setExecutor(new BcCommandExecutor(this));
		this.getCommand("bcReload").setExecutor(new BcCommandExecutor(this));
		this.getCommand("bye").setExecutor(new BcCommandExecutor(this));
	}

	private void setupAutoBroadcaster() { // starts the auto broadcaster if enabled
		// Three gates apply in order: "Auto-Enabled", the interval, and BcAutoBroadcast.running.
		// Since interval is already in seconds, any configured value of 1 minute or more passes
		// the second gate, and 0 or a negative value fails it.
		this.autoEnabled = getConfig().getBoolean("Auto-Enabled");
		if (!autoEnabled) {
			BcAutoBroadcast.running = false;
			BcMessages.sendInfo("Auto broadcaster disabled by default", false);
			return;
		}
		if (interval < 1) {
			BcAutoBroadcast.running = false;
			BcMessages.sendWarning(
					"not enough minutes between auto broadcasts", false);
			BcMessages
					.sendWarning(
							"auto broadcaster will not start until there is at least 1 minute between the auto broadcasts",
							false);
			return;
		}
		// Scheduling happens only if running is already true; this method sets it false in the
		// other branches but never sets it true.
		if (BcAutoBroadcast.running) {
			// Split on a comma followed by a space: "default, other" yields two names, while
			// "default,other" stays a single name.
			String[] messageFiles = getConfig().getString(
					"Auto-Enabled message files").split(", ");
			for (String messageFile : messageFiles) { // each file listed in
														// the config
				try {
					// broadcaster runs
					BcAutoBroadcast.getBroadcast(messageFile)
							.scheduleNewAutoBroadcast(0);
				} catch (Exception allMightNotBeGood) {
					// A failure for one file is logged and the loop moves on to the next file.
					BcMessages.sendWarning("Unable to start " + messageFile, false);
				}
			}
		}
	}

	private void setOldSettings() { // restores state saved in data.yml

		BcMessages.sendDebugInfo("Setting old settings",
				BcMessages.Priority.HIGHEST);

		BcMessages.sendDebugInfo("Setting server startup time",
				BcMessages.Priority.HIGH);
		// The saved start time is used once and its key removed, so a later enable without a saved
		// value falls back to the current time.
		if (settings.getData().get("server startup time") != null) {
			serverStartTime = settings.getData()
					.getLong("server startup time"); // data.yml
			settings.getData().set("server startup time", null);
		} else {
			serverStartTime = System.currentTimeMillis();
		}

		BcMessages.sendDebugInfo("Setting current lines if needed",
				BcMessages.Priority.HIGH); // keeps the broadcast position of
											// each file across a reload
		if (getConfig().getBoolean("keep current line on reload")
				&& settings.getData().get("current line") != null) {
			HashMap<String, Integer> currentLines = new HashMap<String, Integer>();
			// getValues(true) walks nested keys too, giving dotted paths relative to the section.
			for (String string : settings.getData()
					.getConfigurationSection("current line").getValues(true)
					.keySet()) {
				// For example "current line.default: 3" adds the entry default to 3.
				currentLines.put(string,
						settings.getData().getInt("current line." + string)); // data.yml -> current line -> {file: value}
			}
			BcAutoBroadcast.setAllCurrentLines(currentLines);
			// The saved lines are cleared only when they were applied; with the option off they
			// stay in data.yml.
			settings.getData().set("current line", null);
		}

		BcMessages.sendDebugInfo("Starting file after reload",
				BcMessages.Priority.HIGH);
		// Each key names a broadcast to restart and its value the line to resume from;
		// setCurrentLine runs before scheduling so the first broadcast uses that line.
		if (settings.getData().get("start after reload") != null) {
			for (String file : settings.getData()
					.getConfigurationSection("start after reload").getValues(true)
					.keySet()) {
				try {
					BcMessages.sendDebugInfo("File: " + file,BcMessages.Priority.MEDIUM);
					final BcAutoBroadcast broadcast = BcAutoBroadcast
							.getBroadcast(file);
					BcMessages.sendDebugInfo(
							"Current line: "
									+ settings.getData().getInt(
											"start after reload." + file),
							BcMessages.Priority.LOW);
					broadcast.setCurrentLine(settings.getData().getInt("start after reload." + file));
					broadcast.scheduleNewAutoBroadcast(0);
				} catch (Exception e) {
					BcMessages
							.sendWarning(
									"Unable to restart "
											+ file
											+ " because the broadcast name already existed",
									false);
				}
			}
			// Cleared after the loop, including entries whose restart failed.
			settings.getData().set("start after reload", null);
		}

		// Writes the removals so the one-shot keys are not applied again on the next enable.
		settings.saveData();
	}

	/**
	 * Counts living entities across all loaded worlds into three slots: index 0 hostile, index 1
	 * bosses, index 2 passive. Players are skipped.
	 */
	protected int[] getEntityData() {// counts hostile (index 0), boss (index 1)
										// and passive (index 2) mobs in all worlds
		String[] worldNames = new String[Bukkit.getServer().getWorlds().size()]; // all
																					// worlds
		int count = 0; // index for array
		int[] entity = new int[3]; // creates an int for each entity type

		// World names are collected first, and each world is then looked up again by name.
		for (World w : Bukkit.getServer().getWorlds()) { // examines each world
			worldNames[count] = w.getName();
			count++;
		}
		for (String string : worldNames) { // all world
			List<Entity> entities = Bukkit.getServer().getWorld(string)
					.getEntities(); // this worlds entities
			for (Entity e : entities) { // for each entity of this world
				if (e instanceof LivingEntity) { // checks if mob or player
					// Wolves and pig zombies are tested first so calm ones count as passive; a pig
					// zombie would otherwise reach the Monster branch and count as hostile.
					if (e instanceof Wolf) { // angry wolves count as hostile
						if (((Wolf) e).isAngry()) {
							entity[0] = entity[0] + 1;
						} else {
							entity[2] = entity[2] + 1;
						}
					} else if (e instanceof PigZombie) { // same as above
						if (((PigZombie) e).isAngry()) {
							entity[0] = entity[0] + 1; // hostile(angry) +1
						} else {
							entity[2] = entity[2] + 1; // passive
						}
					} else if (e instanceof EnderDragon || e instanceof Wither) {
						entity[1] = entity[1] + 1;
					} else if (e instanceof Slime) {
						entity[0] = entity[0] + 1;
					} else if (e instanceof Monster) {
						entity[0] = entity[0] + 1;
					} else if (!(e instanceof Player)) {
						entity[2] = entity[2] + 1;
					}
				}
			}
		}
		return entity;
	}

	public String getMessageFileFromConfig(String name) { // file name of a message file from the config
		return getConfig().getString("Message files." + name);
	}

	/**
	 * Copies every option path, sections and leaves alike, under "config." in data.yml, skipping
	 * the version so the bundled one wins, then saves so the copy is on disk before config.yml is
	 * overwritten.
	 */
	private void getConfigValues() {
		BcMessages.sendDebugInfo("Saving config values to data.yml",
				BcMessages.Priority.LOW);
		for (String configOption : getConfig().getValues(true).keySet()) { // gets all options and current values of the config
			if (configOption.equals("config version")) {
				continue;
			}
			settings.getData().set("config." + configOption,
					getConfig().get(configOption)); // sets value
		}
		settings.saveData();
	}

	private void updateConfig() {
		BcMessages.sendDebugInfo(
				"Updating config.yml with values from data.yml",
				BcMessages.Priority.MEDIUM);
		// First pass restores only options the new bundled config still contains, removing each
		// from data.yml so the second pass sees only leftovers. The values are read from this map,
		// taken first, since removing a section from data.yml also removes the options inside it.
		Map<String, Object> configValues = settings.getData()
				.getConfigurationSection("config").getValues(true);
		for (String configOption : configValues.keySet()) {
			if (getConfig().contains(configOption)) {
				BcMessages.sendDebugInfo("Setting config option "
						+ configOption, BcMessages.Priority.LOW);
				getConfig().set(configOption, configValues.get(configOption));
				settings.getData().set("config." + configOption, null);
			}
		}
		// Second pass over options the bundled config does not have: only keys under "Message
		// files" and DEBUG_PRIORITY are carried over, so a user-added "Message files.news"
		// survives while other leftovers are dropped.
		if (settings.getData().get("config") != null) {
			BcMessages.sendDebugInfo("Getting remaining config values...",
					BcMessages.Priority.MEDIUM);
			for (String configOption : settings.getData()
					.getConfigurationSection("config").getValues(true).keySet()) {
				if (configOption.startsWith("Message files.")
						|| configOption.equals("DEBUG_PRIORITY")) {
					BcMessages.sendDebugInfo("Setting remaining config option: "
							+ configOption, BcMessages.Priority.LOW);
					getConfig().set(configOption,
							settings.getData().get("config." + configOption));
				} else {
					BcMessages.sendDebugInfo("Remaining config option "
							+ configOption + " is not getting set",
							BcMessages.Priority.LOW);
				}
			}
		}

		// Options still missing from the file are filled from the bundled defaults before saving.
		getConfig().options().copyDefaults(true);
		this.saveConfig();
		// The temporary copy is removed in memory; it reaches disk when setOldSettings calls
		// saveData.
		settings.getData().set("config", null);
	}

	public static Main getInstance() {
		return plugin;
	}

	public File getMessageDir() {
		return messageDir;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Returns the static value, which setOldSettings may have restored from data.yml.
	 */
	public long getServerStartTime() {
		return serverStartTime;
	}

}
