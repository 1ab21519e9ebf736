/*
 * Runs the plugin's lifecycle. onEnable reads the config, registers the command executors and the
 * event listener, writes default files, restores the server start time from settings data and
 * schedules the auto broadcaster; onDisable saves the settings data. The static running flag and
 * msgFile link setupAutoBroadcaster to the task that startAutoBroadcast schedules, and that task
 * reads the flag only when it fires. getPlayerGM and getEntityData scan online players and the
 * entities of every world to produce names and counts, and sendUsage prints usage lines chosen by
 * a numeric code. onEnable converts interval to seconds before setupAutoBroadcaster reads it.
 */
package me.obvavex.Broadcast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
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
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin {

	/* Declare variables */
	public static Main plugin;
	/**
	 * The logger named "Minecraft" writes to the server console, so each message carries
	 * chatPrefix to show where it came from.
	 */
	public static final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Static and starts as true. setupAutoBroadcaster only ever sets it to false, and the scheduled
	 * broadcast reads it when it fires.
	 */
	public static boolean running = true;
	public boolean autoenabled;
	public boolean autoUpdate;
	public long interval;
	protected BcUpdateChecker updatechecker;
	/**
	 * Built when the field is initialised, but only registered with the plugin manager in
	 * onEnable.
	 */
	private BcListener bcListener = new BcListener(this);
	/**
	 * A relative path, resolved against the server's working directory; msgFile and yml both sit
	 * inside it.
	 */
	public final File dir = new File("plugins/Broadcast");
	public final File msgFile = new File(dir, "messages.txt");
	public final File yml = new File(dir, "config.yml");
	public String chatPrefix;
	/**
	 * Set when the class loads, then replaced in onEnable by either the stored value or the
	 * current time.
	 */
	public static long serverStartTime = System.currentTimeMillis();
	public static FileConfiguration config;
	public int online;
	private SettingsManager settings = SettingsManager.getInstance();

	public String noPermMessage = ChatColor.RED
			+ "You don't have permission to do that!";
	
	/**
	 * Handle of the most recently scheduled broadcast; each startAutoBroadcast call overwrites it.
	 */
	public BukkitTask autoBroadcastTask; 

	/* Array holding all Config Options */
	private String[] configValues = { "Message Interval", "Auto update",
			"Auto-Enabled", "Broadcaster Prefix", "Broadcaster Suffix",
			"ChatPrefix", "Show Login Message", "Login Message", "/bc prefix",
			"/godsay prefix", "/server prefix", "/herobrine prefix",
			"/hi message", "/bye message" };

	@Override
	public void onDisable() {
		// Writes the settings data out before the plugin unloads, so values stored through
		// settings.getData() persist.
		settings.saveData();
		logger.info(String.format("%s v%s is now disabled", this.chatPrefix,
				getDescription().getVersion()));
	}

	/**
	 * OnEnable
	 */
	@Override
	public void onEnable() {

		// Set first so that code reached from the calls below can use Main.plugin.
		plugin = this;

		autoUpdate = getConfig().getBoolean("Auto update");
		this.chatPrefix = getConfig().getString("ChatPrefix");
		this.interval = getConfig().getLong("Message Interval");
		// The config holds minutes and this turns them into seconds, for example 5 becomes 300.
		// setupAutoBroadcaster and startAutoBroadcast expect seconds.
		this.interval = (interval * 60);

		setupCommands();
		firstRunSettings();
		// Must come after the minutes-to-seconds conversion above, because it checks interval and
		// passes on to startAutoBroadcast.
		setupAutoBroadcaster();
		
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this.bcListener, this);

		// Has to run before the settings.getData() calls in the try block below.
		settings.setup(this);

		try {
			// A stored startup time survives a reload; it is consumed and reset here
			if (!settings.getData().get("server startup time").equals(0)) {
				// The stored value is cast to Long, so it has to have been saved as a long
				// millisecond timestamp.
				serverStartTime = (Long) settings.getData().get(
						"server startup time");
				settings.getData().set("server startup time", 0);
				settings.saveData();
			} else {
				serverStartTime = System.currentTimeMillis();
			}
		} catch (NullPointerException e) {
			// A missing key makes get return null, so the equals call throws and the start time
			// falls back to the current time.
			serverStartTime = System.currentTimeMillis();
		}

		logger.info(String.format("%s v%s is now enabled", this.chatPrefix,
				getDescription().getVersion()));

		if (!this.autoUpdate) {
			logger.info(String.format("%s Auto update check disabled", chatPrefix));
		} else {
			// Runs asynchronously so that checkForUpdates, which builds a checker from a feed URL,
			// stays off the server's main thread.
			Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {

				@Override
				public void run() {
					checkForUpdates();
				}

			});

		}

	}

	public void firstRunSettings() {
		if (!yml.exists()) {
			logger.info(String.format("%s creating config.yml", this.chatPrefix));
			// Only runs when config.yml is absent, so an existing config is left as it is.
			saveDefaultConfig();
		}

		if (!msgFile.exists()) {
			try {
				// FileWriter needs the parent folder to exist. mkdir creates only this one level,
				// and its false result when the folder already exists is ignored.
				this.dir.mkdir();
				FileWriter fstream = new FileWriter(msgFile);
				BufferedWriter out = new BufferedWriter(fstream);
				// Writes six default message lines. Each line may start with prefix="...",
				// suffix="..." or time="..." attributes, followed by the text with %placeholders%.
				out.write("prefix=\"[plugin]\" This server is running &6Broadcast++\n");
				out.write("prefix=\"[uptime]\" time=\"0\" "
						+ "Server up time: %uptime-days% days, %uptime-hours% hours, "
						+ "%uptime-minutes% minutes, %uptime-seconds% seconds\n");
				out.write("prefix=\"[mobs]\" time=\"0\" "
						+ "Mobs on the server: %mobs% mobs total, "
						+ "%mobs-boss% bosses, %mobs-hostile% hostile mobs, "
						+ "%mobs-passive% passive mobs\n");
				out.write("prefix=\"[players]\" Online players: %players%\n");
				out.write("suffix=\", or use /bca add!\" Add more messages to the messages.txt\n");
				// The last line has no trailing newline.
				out.write("suffix=\", or use /bca add!\" Add more messages to the messages.txt");

				out.close();
			} catch (Exception e) {
				// Any exception while writing is only logged, which may leave messages.txt missing
				// or partly written.
				logger.severe(String.format("%s failed to create messages.txt",
						this.chatPrefix));
			}
		}
	}

	public void checkForUpdates() {

		// A new checker is built on every call and kept in the updatechecker field.
		this.updatechecker = new BcUpdateChecker(this,
				"http://dev.bukkit.org/server-mods/broad-cast/files.rss");
		// Going by the log messages, 0 means up to date, 1 means a newer version exists and 2
		// means an alpha/beta build is running. Any other value logs nothing, and updateNeeded is
		// called again for each comparison.
		if (this.updatechecker.updateNeeded() != 0) {

			if (this.updatechecker.updateNeeded() == 1) {
				logger.info(String.format("%s a new version is available: %s",
						this.chatPrefix, this.updatechecker.getVersion()));
				logger.info(String.format("Get it from: %s",
						this.updatechecker.getLink()));
			} else if (this.updatechecker.updateNeeded() == 2) {
				logger.info(String.format("%s you are running an alpha/beta build",
						this.chatPrefix));
				logger.info(String.format("%s the last stable build is: %s",
						this.chatPrefix, this.updatechecker.getVersion()));
			}

		} else {
			logger.info(String.format("%s You are running the most up to date version",
					this.chatPrefix));
		}
	}

	public void setupCommands() {

		// bc gets a BcBroadcast; each of the other ten commands gets its own BcCommandExecutor
		// instance.
		getCommand("bc").setExecutor(new BcBroadcast(this));
		getCommand("hi").setExecutor(new BcCommandExecutor(this));
		getCommand("herobrine").setExecutor(new BcCommandExecutor(this));
		getCommand("godsay").setExecutor(new BcCommandExecutor(this));
		getCommand("bca").setExecutor(new BcCommandExecutor(this));
		getCommand("bcinfo").setExecutor(new BcCommandExecutor(this));
		getCommand("bchelp").setExecutor(new BcCommandExecutor(this));
		getCommand("server").setExecutor(new BcCommandExecutor(this));
		getCommand("gmcheck").setExecutor(new BcCommandExecutor(this));
		getCommand("bcreload").setExecutor(new BcCommandExecutor(this));
		getCommand("bye").setExecutor(new BcCommandExecutor(this));

	}

	public void setupAutoBroadcaster() {
		this.autoenabled = getConfig().getBoolean("Auto-Enabled");

		if (!this.autoenabled) {
			this.running = false;
			logger.info(String.format("%s Auto broadcaster disabled by default",
					this.chatPrefix));
		}

		// interval is already in seconds here, so one configured minute becomes 60 and passes;
		// only a configured 0 or a negative value reaches this branch.
		if (this.interval < 1) {
			this.running = false;
			logger.warning(String.format("%s not enough minutes between auto broadcasts",
					this.chatPrefix));
			logger.warning(String
					.format("%s auto broadcaster will not start until there is at least 1 minute between the auto broadcasts",
							this.chatPrefix));
		}

		if (this.running) {
			// A delay of 0 makes the first broadcast fire on the next server tick rather than
			// after a full interval.
			startAutoBroadcast(0);
		} else {
			logger.info(String.format("%s Auto broadcaster disabled",
					this.chatPrefix));
		}

	}
	
	/**
	 * 
	 * @param GMCheck
	 *            The Gamemode, survival, creative or adventure
	 * @return A string array containing the player names and the number of
	 *         players
	 */
	public String[] getPlayerGM(String GMCheck) {
		ArrayList<String> gmPlayerList = new ArrayList<String>();
		Player[] onlinePlayers = Bukkit.getOnlinePlayers();
		String[] stats = new String[2];
		String gmPlayers;
		int iCount = 0;
		// Starts at 3, so any name other than the three matched below, e.g. "spectator", hits the
		// default case and returns "" with a count of "0". Matching ignores case.
		int iGMCheck = 3;
		
		if(GMCheck.equalsIgnoreCase("survival")) {
			iGMCheck = 0;
		} else if(GMCheck.equalsIgnoreCase("creative")) {
			iGMCheck = 1;
		} else if(GMCheck.equalsIgnoreCase("adventure")) {
			iGMCheck = 2;
		}
		
		// Each case walks all online players and collects those whose game mode matches.
		switch (iGMCheck) {
		case 0:
			for (Player player : onlinePlayers) {
				if (player.getGameMode().equals(GameMode.SURVIVAL)) {
					gmPlayerList.add(player.getName().toString());
					iCount++;
				}
			}
			break;
		case 1:
			for (Player player : onlinePlayers) {
				if (player.getGameMode().equals(GameMode.CREATIVE)) {
					gmPlayerList.add(player.getName().toString());
					iCount++;
				}
			}
			break;
		case 2:
			for (Player player : onlinePlayers) {
				if (player.getGameMode().equals(GameMode.ADVENTURE)) {
					gmPlayerList.add(player.getName().toString());
					iCount++;
				}
			}
			break;
		default:
			break;
		}
		// ArrayList.toString gives e.g. "[a, b]"; the regex deletes square brackets and
		// apostrophes, leaving "a, b", and an empty list gives "".
		gmPlayers = gmPlayerList.toString().replaceAll("[\\['']|['\\]'']", "");
		stats[0] = gmPlayers;
		// The count is stored as text in index 1 so it fits in the String array beside the names.
		stats[1] = Integer.toString(iCount);
		
		return stats;
	}
	
	
	public void startAutoBroadcast(long interval) {
			
		// Schedules a single run. The delay is in ticks, seconds times 20, so 300 seconds become
		// 6000 ticks.
		autoBroadcastTask = Bukkit.getScheduler().runTaskLater(this,
			new Runnable() {

				@Override
				public void run() {
					// The static flag is read when the task fires, so clearing running after
					// scheduling suppresses this broadcast.
					if (Main.running) {
						try {
							// getCanonicalPath can throw IOException, which is caught below and
							// logged.
							BcAutoBroadcast.broadcastMessage(Main.this.msgFile
									.getCanonicalPath());
						} catch (IOException e) {
							e.printStackTrace();
							Main.logger
									.warning("Unable to start the auto broadcaster");
						}
					}

				}
			}, interval * 20);
	}
	
	/**
	 * Counts the living entities in all worlds.
	 * @return index 0 holds the hostile mobs, index 1 the bosses, index 2 the passive mobs
	 */
	public int[] getEntityData() {
		// World names are collected first, then each world is looked up again by name in the
		// second loop.
		String[] worldNames = new String[Bukkit.getServer().getWorlds().size()];
		int count = 0;
		int[] entity = new int[3];
		for (World w : Bukkit.getServer().getWorlds()) {

			worldNames[count] = w.getName();
			count++;
		}

		for (String worldName : worldNames) {
			List<Entity> entities = Bukkit.getServer().getWorld(worldName)
					.getEntities();

			for (Entity e : entities) {
				// Entities that are not living, such as dropped items, are not counted at all.
				if (e instanceof LivingEntity) {
					// Wolves and PigZombies count as hostile only while angry, otherwise as
					// passive. The else-if chain puts each entity into exactly one slot, at its
					// first matching test.
					if (e instanceof Wolf) {
						if (((Wolf) e).isAngry()) {
							entity[0]++;
						} else {
							entity[2]++;
						}
					} else if (e instanceof PigZombie) {
						if (((PigZombie) e).isAngry()) {
							entity[0]++;
						} else {
							entity[2]++;
						}

					} else if (e instanceof EnderDragon
							|| e instanceof Wither) {
						// Ender dragons and withers count as bosses.
						entity[1]++;
					} else if (e instanceof Slime) {
						// Slimes are tested on their own and counted as hostile.
						entity[0]++;
					} else if (e instanceof Monster) {
						entity[0]++;
					} else if (e instanceof Player) {

					} else {
						// Every other living entity counts as passive; players are excluded by the
						// empty branch above. Example: an angry wolf, a tame wolf, a zombie, a cow
						// and a player give {2, 0, 2}.
						entity[2]++;
					}
				}
			}

		}
		return entity;
	}

	public void sendUsage(CommandSender sender, int usage) {
		String usagePrefix = ChatColor.RED + "Usage: /";

		// Code 1 lists the bca subcommands, 2 the see forms, and 3 to 9 one line each; any other
		// code sends nothing.
		switch (usage) {
		case 1:
			sender.sendMessage(usagePrefix + "bca start");
			sender.sendMessage(usagePrefix + "bca stop");
			sender.sendMessage(usagePrefix + "bca info");
			sender.sendMessage(usagePrefix + "bca restart");
			sender.sendMessage(usagePrefix + "bca see help");
			sender.sendMessage(usagePrefix + "bca next <number>");
			sender.sendMessage(usagePrefix + "bca previous <number>");
			sender.sendMessage(usagePrefix + "bca say");
			sender.sendMessage(usagePrefix + "bca add");
			sender.sendMessage(usagePrefix + "bca help");
			break;
		case 2:
			sender.sendMessage(usagePrefix + "bca see <number>");
			sender.sendMessage(usagePrefix + "bca see next <number>");
			sender.sendMessage(usagePrefix + "bca see previous <number>");
			break;
		case 3:
			sender.sendMessage(usagePrefix + "herobrine <message>");
			break;
		case 4:
			sender.sendMessage(usagePrefix + "godsay <message>");
			break;
		case 5:
			sender.sendMessage(usagePrefix + "bca see <number>");
			break;
		case 6:
			sender.sendMessage(usagePrefix + "bca next <number>");
			break;
		case 7:
			sender.sendMessage(usagePrefix + "bca previous <number>");
			break;
		case 8:
			sender.sendMessage(usagePrefix + "server <message>");
			break;
		case 9:
			sender.sendMessage(usagePrefix + "bca remove <number>");
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * Copies the config options, except "Message Interval", as strings
	 * into the settings data.
	 *
	 */
	public void updateConfig() {
		String value;
		int length = configValues.length;

		// Starting at 1 depends on "Message Interval" staying the first entry of configValues.
		for (int i = 1; i < length; i++) {
			value = getConfig().getString(configValues[i]);
			System.out.println(i);
			settings.getData().set(configValues[i], value);
		}

	}
}
