/*
 * Sets up the plugin when the server enables it. It reads the prefix, update and interval
 * settings, registers the command executors, writes default config.yml and messages.yml if they
 * are absent, optionally checks for a newer release, starts the repeating auto-broadcast task and
 * registers the join listener. The static running flag and task id are shared with
 * BcCommandExecutor, which stops, starts and restarts the same task. colors() turns &-codes from
 * config text into chat colours for every caller.
 */
package me.obvavex.Broadcast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{

	/**
	 * Set in onEnable so static code can reach the live instance.
	 */
	public static Main plugin;
	public static final Logger logger = Logger.getLogger("Minecraft");
	
	/**
	 * Created along with the plugin itself, but registered for events only at the end of onEnable.
	 */
	private BcListener bcListener = new BcListener(this);
	/**
	 * Id of the current auto-broadcast task. It is overwritten on each schedule and used to cancel
	 * that task.
	 */
	public static int tid = 0;
	/**
	 * Starts true. setupAutoBroadcaster() clears it when auto-broadcast is disabled or the interval
	 * is too small.
	 */
	public static boolean running = true;
	public static int currentLine = 0;
	public boolean autoenabled;
	public boolean autoUpdate;
	public long interval; //in seconds
	protected BcUpdateChecker updatechecker;
	/**
	 * Relative paths, resolved against the server's working directory.
	 */
	public final File dir = new File("plugins/Broadcast");
	public final File msgyml = new File(this.dir, "messages.yml");
	public final File yml = new File(this.dir, "config.yml");
	String chatPrefix;
	
	
	
	

	  public void onDisable()
	  {
	    logger.info(chatPrefix + "v" + getDescription().getVersion() + " is now disabled");
	  }
	  
	  public void onEnable() {
		  plugin = this;
		  
		  // All settings are read before setupAutoBroadcaster runs, because it depends on interval
		  // and chatPrefix.
		  autoUpdate = getConfig().getBoolean("Auto update");
		  chatPrefix = getConfig().getString("ChatPrefix");
		  interval = getConfig().getLong("Message Interval");
		  // Minutes from config become seconds here, so 5 becomes 300.
		  interval = interval * 60L;
		  setupCommands();
		  firstRunSettings();
		  if (autoUpdate) {
			  checkForUpdates();
		  } else {
			  logger.info(chatPrefix + "Auto update check disabled");
		  }
		  setupAutoBroadcaster();
		  PluginManager pm = getServer().getPluginManager();
		  pm.registerEvents(this.bcListener, this);
		  logger.info(chatPrefix + "v" + getDescription().getVersion() + " is now enabled");
	}
	
	  /**
	   * Every lowercase &-code is replaced by the matching ChatColor text, so "&6Broadcast++"
	   * becomes a gold "Broadcast++". Uppercase codes such as &A are left as typed, and the string
	   * must not be null.
	   */
	  public String colors(String string)
	  {
	    string = string.replaceAll("&k", ChatColor.MAGIC+"");
	    string = string.replaceAll("&l", ChatColor.BOLD+"");
	    string = string.replaceAll("&m", ChatColor.STRIKETHROUGH+"");
	    string = string.replaceAll("&n", ChatColor.UNDERLINE+"");
	    string = string.replaceAll("&o", ChatColor.ITALIC+"");
	    string = string.replaceAll("&r", ChatColor.RESET+"");
	    string = string.replaceAll("&f", ChatColor.WHITE+"");
	    string = string.replaceAll("&e", ChatColor.YELLOW+"");
	    string = string.replaceAll("&d", ChatColor.LIGHT_PURPLE+"");
	    string = string.replaceAll("&c", ChatColor.RED+"");
	    string = string.replaceAll("&b", ChatColor.AQUA+"");
	    string = string.replaceAll("&a", ChatColor.GREEN+"");
	    string = string.replaceAll("&9", ChatColor.BLUE+"");
	    string = string.replaceAll("&8", ChatColor.DARK_GRAY+"");
	    string = string.replaceAll("&7", ChatColor.GRAY+"");
	    string = string.replaceAll("&6", ChatColor.GOLD+"");
	    string = string.replaceAll("&5", ChatColor.DARK_PURPLE+"");
	    string = string.replaceAll("&4", ChatColor.DARK_RED+"");
	    string = string.replaceAll("&3", ChatColor.DARK_AQUA+"");
	    string = string.replaceAll("&2", ChatColor.DARK_GREEN+"");
	    string = string.replaceAll("&1", ChatColor.DARK_BLUE+"");
	    string = string.replaceAll("&0", ChatColor.BLACK+"");
	    
	    return string;
	  }
	  
	public void firstRunSettings() {
		// The config file is written only when it is missing, so a server's edited config is never
		// overwritten.
		if (!yml.exists()) {
			logger.info(chatPrefix + "creating config.yml");
			this.saveDefaultConfig();
		 }
		 if (!msgyml.exists()) {
			 try {
				 // mkdir creates the folder first because FileWriter cannot create a file in a
				 // missing directory. Any failure is logged rather than thrown, so enabling
				 // carries on.
				 dir.mkdir();
				FileWriter fstream = new FileWriter(msgyml);
				BufferedWriter out = new BufferedWriter(fstream);
				out.write("This server is running &6Broadcast++\n");
			    out.write("Add more messages to the messages.yml\n");
			    out.write("Add more messages to the messages.yml\n");
			    out.close();
				} catch (Exception e) {
					logger.severe(chatPrefix + "failed to create messages.yml");
				}
			}
		
	}
	
	public void checkForUpdates() {
		// The checker is kept in a field so the join listener can tell ops later. It exists only
		// when Auto update was on at enable.
		updatechecker = new BcUpdateChecker(this, "http://dev.bukkit.org/server-mods/broad-cast/files.rss");
	    if ( updatechecker.updateNeeded()) {
	    	logger.info(chatPrefix + "a new version is available: " + updatechecker.getVersion());
	    	logger.info("Get it from: " + updatechecker.getLink());
	    } else {
	    	logger.info(chatPrefix + "You are running the most up to date version");
	    }
		
	}

	
	public void setupCommands() {
		// /bc has its own executor. Each other command gets a new BcCommandExecutor, and all of
		// them share the static plugin reference.
		getCommand("bc").setExecutor(new BcBroadcast());
		getCommand("hi").setExecutor(new BcCommandExecutor(this));
		getCommand("herobrine").setExecutor(new BcCommandExecutor(this));
		getCommand("godsay").setExecutor(new BcCommandExecutor(this));
		getCommand("bca").setExecutor(new BcCommandExecutor(this));
		getCommand("bcinfo").setExecutor(new BcCommandExecutor(this));
		getCommand("bchelp").setExecutor(new BcCommandExecutor(this));
		getCommand("server").setExecutor(new BcCommandExecutor(this));
		getCommand("gmcheck").setExecutor(new BcCommandExecutor(this));
		getCommand("bcreload").setExecutor(new BcCommandExecutor(this));
		}
	
	public void setupAutoBroadcaster() {
		autoenabled = getConfig().getBoolean("Auto-Enabled");
		// running stays true unless one of these two checks clears it.
		if (autoenabled == false) {
			running = false;
		}
		
		// interval is minutes times 60, so it is below 1 only when Message Interval is 0 or
		// negative.
		if (interval < 1) {
			logger.warning(chatPrefix + "not enough minutes between auto broadcasts");
			logger.warning(chatPrefix + "auto broadcaster will not start until there is at least 1 minute between the auto broadcasts");
			running = false;
		}
		
		if (running == true) {
			tid = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
				public void run() {
					try {
						BcAutoBroadcast.broadcastMessage("plugins/Broadcast/messages.yml");
					} catch (Exception e) {
						logger.warning(chatPrefix + "unable to start the auto broadcaster");
						e.printStackTrace();
					}
				}
			}, 0L, interval * 20L);
		} else {
			logger.info(chatPrefix + "Auto Broadcaster disabled by default");
		}
	}
}
