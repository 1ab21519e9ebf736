/*
 * Runs a Bukkit plugin that broadcasts the lines of config.yml in turn on a repeating timer, and
 * handles chat commands that broadcast or report messages. onEnable writes the default config if
 * it is absent, registers the player listener and schedules the repeating task, whose id goes into
 * the static tid. Each run calls broadcastMessage, which reads one line at the static cursor
 * currentLine, turns &-codes into chat colours, broadcasts the line and moves the cursor. The /bca
 * command stops and restarts that task, using the static running flag to keep it from scheduling a
 * second copy.
 */
package me.obvavex.Broadcast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	public static Main plugin;
	
	// Start Logger to print stuff to the console
	public final Logger logger = Logger.getLogger("Minecraft");
	
	// Default broadcasted line is line 1 from the config file
	public static int currentLine = 1;
	
	// This is the broadcast task id
	public static int tid = 0;
	
	// This is to check if the plugin is running
	public static int running = 1;
	
	// This is the interval, how many seconds it broadcasts
	public static long interval = 300L;

	// Register player listener
	private PlayerListener playerListener = new PlayerListener(this);
	
	public void onDisable() {
		// Start onDisable here (when the plugin
		// disables it'll print a line into the console)
		
		PluginDescriptionFile pdfFile = this.getDescription();
		this.logger.info(pdfFile.getName() + " version " + pdfFile.getVersion()
				+ " is now disabled");
	}

	public void onEnable() {
		// Start onEnable here (when the plugin enables it
		// will print a message into the console)
		
		PluginDescriptionFile pdfFile = this.getDescription();
		this.logger.info(pdfFile.getName() + " version " + pdfFile.getVersion()
				+ " is now enabled");
		
		// Register the listeners
		PluginManager pm = this.getServer().getPluginManager();
		// Register the player listener
		pm.registerEvents(playerListener, this);


		// The broadcast reads this path as plain text, one message per line, rather than through
		// the parsed configuration; saveDefaultConfig copies the bundled config.yml only when the
		// file is missing, so an edited file is kept.
		File configFile = new File(this.getDataFolder() + "/config.yml");
		if (!configFile.exists())
			saveDefaultConfig();

		// The period is in server ticks at 20 per second, so the default 300 seconds gives 6000
		// ticks, and the zero delay makes the first broadcast run at once. The returned id is kept
		// in tid so /bca stop can cancel this task.
		tid = Bukkit
				.getScheduler()
				.scheduleSyncRepeatingTask(this, new Runnable() {
					public void run() {
						try {
							// The config.yml saved in the plug-in's data folder above.
							broadcastMessage(getDataFolder() + "/config.yml");
						} catch (IOException e) {
							// An unreadable file only logs a warning; the task stays scheduled and
							// tries again next period.
							logger.warning("Unable to read config.yml: " + e.getMessage());
						}
					}

				}, 0L, interval * 20);

	}

	/**
	 * Works on the static currentLine, which every scheduled run shares; sync tasks run on the
	 * server thread, so runs don't overlap.
	 */
	public static void broadcastMessage(String fileName) throws IOException {

		FileInputStream fs = new FileInputStream(fileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(fs));

		// Skips currentLine lines first, so the cursor is a zero-based index: with currentLine 1,
		// the second line of the file is read.
		for (int i = 0; i < currentLine; i++) {
			br.readLine();
		}
		String line = br.readLine();
		br.close();
		
				
		// Each &-code becomes the matching chat colour; the patterns have no regex metacharacters,
		// so replaceAll matches them literally.
		line = line.replaceAll("&f", "" + ChatColor.WHITE + "");

		line = line.replaceAll("&e", "" + ChatColor.YELLOW + "");

		line = line.replaceAll("&d", "" + ChatColor.LIGHT_PURPLE + "");

		line = line.replaceAll("&c", "" + ChatColor.RED + "");

		line = line.replaceAll("&b", "" + ChatColor.AQUA + "");

		line = line.replaceAll("&a", "" + ChatColor.GREEN + "");

		line = line.replaceAll("&9", "" + ChatColor.BLUE + "");

		line = line.replaceAll("&8", "" + ChatColor.DARK_GRAY + "");

		line = line.replaceAll("&7", "" + ChatColor.GRAY + "");

		line = line.replaceAll("&6", "" + ChatColor.GOLD + "");

		line = line.replaceAll("&5", "" + ChatColor.DARK_PURPLE + "");

		line = line.replaceAll("&4", "" + ChatColor.DARK_RED + "");

		line = line.replaceAll("&3", "" + ChatColor.DARK_AQUA + "");

		line = line.replaceAll("&2", "" + ChatColor.DARK_GREEN + "");

		line = line.replaceAll("&1", "" + ChatColor.DARK_BLUE + "");

		line = line.replaceAll("&0", "" + ChatColor.BLACK + "");

		Bukkit.getServer().broadcastMessage(
				ChatColor.BLUE + "[" + ChatColor.GREEN + "Info"
						+ ChatColor.BLUE + "]" + ChatColor.WHITE + line);

		// Reopens the file to count its lines after the message has been sent.
		LineNumberReader lnr = new LineNumberReader(
				new FileReader(new File(fileName)));
		// Each line is read, so lastLine is the highest index whether or not the file ends in a
		// line break.
		while (lnr.readLine() != null) { }
		// getLineNumber equals the number of lines read, so lastLine is the zero-based index of
		// the last line.
		int lastLine = lnr.getLineNumber() - 1;
		lnr.close();
		// Same test as currentLine == lastLine. For a 4-line file lastLine is 3, so the cursor
		// goes 1, 2, 3 (reading lines two to four) and then back to 1, and the first line of the
		// file is never broadcast.
		if (currentLine + 1 == lastLine + 1) {
			currentLine = 1;
		} else {
			currentLine++;
		}

	}

	/**
	 * Dispatches on the alias typed (commandLabel), not on cmd. The message commands join the args
	 * with a space after each word, and paths that don't return true fall through to return false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		//
		// COMMANDS //
		//

		if (commandLabel.equalsIgnoreCase("bc")) {

			if (args.length > 0) {

				// A leading "&9" picks blue, and the loop then drops every argument containing
				// "&9", not only the first. For example, "/bc &9 hello &9x" broadcasts "hello ".
				if (args[0].equalsIgnoreCase("&9")) {

					String toBroadcast = "";

					for (String s : args) {
						if (!s.contains("&9")) {
							toBroadcast = toBroadcast + s + " ";
						}
					}

					Bukkit.broadcastMessage(ChatColor.DARK_RED + "[SERVER] "
							+ ChatColor.BLUE + toBroadcast);

					return true;
				} else if (args[0].equalsIgnoreCase("&c")) {

					String toBroadcast = "";

					for (String s : args) {
						if (!s.contains("&c")) {
							toBroadcast = toBroadcast + s + " ";
						}
					}

					Bukkit.broadcastMessage(ChatColor.DARK_RED + "[SERVER] "
							+ ChatColor.RED + toBroadcast);
					return true;
				}

				// Without a colour code, the first argument is kept and the text is yellow.
				String toBroadcast = "";

				for (String s : args) {
					toBroadcast = toBroadcast + s + " ";
				}

				Bukkit.broadcastMessage(ChatColor.DARK_RED + "[SERVER] "
						+ ChatColor.YELLOW + toBroadcast);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "Usage: /bc <message>");
			}

		} else if (commandLabel.equalsIgnoreCase("hi")) {
			sender.sendMessage(ChatColor.AQUA + "Hello " + sender.getName());
		} else if (commandLabel.equalsIgnoreCase("herobrine")) {

			if (args.length > 0) {

				String toBroadcast = "";

				for (String s : args) {
					toBroadcast = toBroadcast + s + " ";
				}

				Bukkit.broadcastMessage(ChatColor.DARK_RED + "[HEROBRINE] "
						+ toBroadcast);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "Usage: /herobrine <message>");
			}

		} else if (commandLabel.equalsIgnoreCase("godsay")) {

			if (args.length > 0) {

				String toBroadcast = "";

				for (String s : args) {
					toBroadcast = toBroadcast + s + " ";
				}

				Bukkit.broadcastMessage(ChatColor.AQUA + "[Godsay] " + ChatColor.RED
						+ toBroadcast);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "Usage: /godsay <message>");
			}

		} else if (commandLabel.equalsIgnoreCase("bca")) {
			// "/bca" with no argument returns false before args[0] is read.
			if (args.length == 0) {
				return false;
			}
			if (args[0].equalsIgnoreCase("stop")) {
				// Start Stopping here

				if (running == 1) {

					// Cancels the task by the id saved when it was scheduled. currentLine is left
					// as it is, so a later start continues from the same line.
					Bukkit.getServer().getScheduler().cancelTask(tid);

					sender.sendMessage("Cancelled broadcasts.");

					Bukkit.broadcastMessage(ChatColor.GREEN
							+ sender.getName()
							+ " has Cancelled the auto broadcaster");

					running = 0;
				} else {
					sender.sendMessage("They aren't running!");
				}

			} else if (args[0].equalsIgnoreCase("start")) {

				if (running == 1) {
					sender.sendMessage("They are still running!");
				} else {

					// Schedules the same task as onEnable and replaces tid, so a later stop
					// cancels this new task.
					tid = Bukkit
							.getScheduler()
							.scheduleSyncRepeatingTask(this, new Runnable() {
								public void run() {
									try {
										broadcastMessage(getDataFolder() + "/config.yml");
									} catch (IOException e) {
										logger.warning("Unable to read config.yml: " + e.getMessage());
									}
								}

							}, 0L, interval * 20);

					sender.sendMessage("Started Broadcast");
					Bukkit.broadcastMessage(ChatColor.GREEN + sender.getName()
							+ " has started the auto broadcaster");

					// Setting running to 1 makes a second start report that broadcasts are still
					// running instead of scheduling another task.
					running = 1;
				}

			} else if (args[0].equalsIgnoreCase("info")) {

				// Reports only the running flag, not the scheduler's own state.
				if (running == 1) {
					sender.sendMessage(ChatColor.GREEN
							+ "The auto broadcaster is on");
				} else {
					sender.sendMessage(ChatColor.GREEN
							+ "The auto broadcaster is off");
				}

			}

		} else if (commandLabel.equalsIgnoreCase("server")) {

			if (args.length > 0) {

				String toBroadcast = "";

				for (String s : args) {
					toBroadcast = toBroadcast + s + " ";
				}

				Bukkit.broadcastMessage(ChatColor.GOLD + "[Server] "
						+ ChatColor.DARK_PURPLE + toBroadcast);
				return true;
			} else {
				sender.sendMessage(ChatColor.RED + "Usage: /server <message>");
			}

		} else if (commandLabel.equalsIgnoreCase("bcinfo")) {
			sender.sendMessage(ChatColor.GOLD + "----------" + ChatColor.YELLOW
					+ "Broadcast+" + ChatColor.GOLD + "----------");
			sender.sendMessage(ChatColor.BLUE + "plugin made by brightwren");
			sender.sendMessage(ChatColor.BLUE+"version: "+this.getDescription().getVersion());
		} else if (commandLabel.equalsIgnoreCase("bchelp")) {
			sender.sendMessage(ChatColor.GOLD + "----------" + ChatColor.YELLOW
					+ "Broadcast+" + ChatColor.GOLD + "----------");
			sender.sendMessage(ChatColor.YELLOW + "/bc: " + ChatColor.BLUE + "Broadcasts a message");
			sender.sendMessage(ChatColor.YELLOW + "/hi: " + ChatColor.BLUE + "Say hi to the server");
			sender.sendMessage(ChatColor.YELLOW + "/herobrine: " + ChatColor.BLUE + "Lets Herobrine say something");
			sender.sendMessage(ChatColor.YELLOW + "/godsay: " + ChatColor.BLUE + "Lets god say something");
			sender.sendMessage(ChatColor.YELLOW + "/server: " + ChatColor.BLUE + "Lets the server say something");
			sender.sendMessage(ChatColor.YELLOW + "/bca start: " + ChatColor.BLUE + "Starts the auto broadcaster");
			sender.sendMessage(ChatColor.YELLOW + "/bca stop: " + ChatColor.BLUE + "Stops the auto broadcaster");
			sender.sendMessage(ChatColor.YELLOW + "/bca info: " + ChatColor.BLUE + "Tells you if the auto broadcaster is on or off");
			sender.sendMessage(ChatColor.YELLOW + "/bcinfo: " + ChatColor.BLUE + "Shows info about this plugin");
			
		}

		// Reached by the usage-error branches, /hi, /bcinfo, /bchelp and every /bca subcommand,
		// since none of them returns true.
		return false;
	}
}
