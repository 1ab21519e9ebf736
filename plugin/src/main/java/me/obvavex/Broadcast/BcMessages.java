/*
 * Formats and sends the plugin's text: usage lines, command descriptions, help headers, plugin
 * info, and info, warning and debug messages. Command text such as "bca stop" is turned into an
 * enum constant name. That name is then looked up in Commands for usage lines and permissions, or
 * in CommandDescription for help text. Debug output is filtered by comparing the level read from
 * the "DEBUG_PRIORITY" config entry with each message's Priority level. All members are static,
 * and config and plugin data come from Main.getInstance(), so that instance must be available
 * before debug output or plugin info is sent.
 */
package me.obvavex.Broadcast;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BcMessages {
	
	/**
	 * Console output goes through the logger named "Minecraft"; every line written to it starts
	 * with LOGGER_PREFIX.
	 */
	private static final Logger LOGGER = Logger.getLogger("Minecraft");
	
	private static final String LOGGER_PREFIX = "[Broadcast++] ";
	private static final String DEBUG_PREFIX = "[DEBUG] ";
	/**
	 * The header line puts the plugin name between two of these gold dash runs.
	 */
	private static final String DESCRIPTION_HEADER = ChatColor.GOLD + "----------";
	private static final String DESCRIPTION_PLUGIN_NAME = ChatColor.YELLOW + "Broadcast++ ";
	
	public static final String NO_PERMISSION = ChatColor.RED + "You do not have permission to use this command";
	public static final String WRONG_COMMAND = ChatColor.RED + "This is not a valid command!";
	public static final String WRONG_MESSAGE_FILE = ChatColor.RED + "That message file does not exist!";
	public static final String CHAT_PREFIX = "[Broadcast++] ";
	/**
	 * Only online players holding this permission receive the chat copies of sendInfo and
	 * sendWarning.
	 */
	public static final String CHAT_PERMISSION = "broadcast.bca.info";
	
	/**
	 * Takes the command as typed, with spaces; "bca see" becomes BCA_SEE before the lookup. An
	 * unknown command gets a red error in chat and a HIGHEST debug warning, which is logged
	 * whenever the configured level is not NONE.
	 */
	public static void sendUsage(CommandSender commandSender, String command) {
		if (hasCommand(getEnumCommand(command))) {
			sendUsageByCommand(commandSender, getEnumCommand(command));
		} else {
			commandSender.sendMessage(ChatColor.RED + "Unable to get usage information about this command: " + command);
			sendDebugWarning("Unable to get usage information about this command: " + command, Priority.HIGHEST);
		}
	}
	
	/**
	 * Expects a name already in enum form, such as "BCA_STOP". Enum valueOf never returns null, so
	 * the result is true for any known constant, and an unknown name is reported as false through
	 * the caught exception.
	 */
	public static boolean hasCommand(String command) {
		try {
			return Commands.valueOf(command) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	/**
	 * Unlike hasCommand, this converts the text itself, so "bca add" maps to "broadcast.bca.add".
	 * An unknown command makes valueOf throw IllegalArgumentException to the caller.
	 */
	public static String getPermission(String command) {
		return Commands.valueOf(getEnumCommand(command)).getPermission();
	}
	
	/**
	* Sends info to the console and, if requested, to the players who have the info permission.
	* 
	* @param message		The message to broadcast
	* @param sendToPlayers	Send to players or not
	*/
	public static void sendInfo(String message, boolean sendToPlayers) {
		LOGGER.info(LOGGER_PREFIX + message);
		if (sendToPlayers) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.hasPermission(CHAT_PERMISSION)) {
					player.sendMessage(ChatColor.YELLOW + CHAT_PREFIX + message);
				}
			}
		}
	}
	
	/**
	 * A message is logged when the configured level is at least the message's level. With MEDIUM
	 * (3) configured, a HIGH (2) message shows and a LOW (4) message does not. With NONE (0)
	 * configured, only messages sent at NONE itself pass.
	 */
	public static void sendDebugInfo(String message, Priority debugPriority) {
		if (getDebugPriority().getPriorityLevel() >= debugPriority.getPriorityLevel()) {
			LOGGER.info(LOGGER_PREFIX + DEBUG_PREFIX + message);
		}
	}
	
	/**
	* Sends a warning to the console and, if requested, to the players who have the info permission.
	* 
	* @param message		The message to broadcast
	* @param sendToPlayers	Send to players or not
	*/
	public static void sendWarning(String message, boolean sendToPlayers) {
		LOGGER.warning(LOGGER_PREFIX + message);
		if (sendToPlayers) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.hasPermission(CHAT_PERMISSION)) {
					player.sendMessage(ChatColor.RED + CHAT_PREFIX + message);
				}
			}
		}
	}
	
	/**
	 * Unlike sendWarning, this goes only to the console, and only when the debug level lets it
	 * through.
	 */
	public static void sendDebugWarning(String message, Priority debugPriority) {
		if (getDebugPriority().getPriorityLevel() >= debugPriority.getPriorityLevel()) {
			LOGGER.warning(LOGGER_PREFIX + DEBUG_PREFIX + message);
		}
	}
	
	/**
	 * The stack trace is printed only when the level check passes, so an exception logged at a
	 * filtered level leaves no trace at all.
	 */
	public static void sendDebugWarning(String message, Exception e, Priority debugPriority) {
		if (getDebugPriority().getPriorityLevel() >= debugPriority.getPriorityLevel()) {
			sendDebugWarning(message, debugPriority);
			
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing "DEBUG_PRIORITY" entry falls back to NONE. Any other value must match a constant
	 * name exactly, such as "MEDIUM", or Priority.valueOf throws IllegalArgumentException from
	 * every debug call.
	 */
	private static Priority getDebugPriority() {
		return Priority.valueOf(Main.getInstance().getConfig().getString("DEBUG_PRIORITY") != null ? Main.getInstance().getConfig().getString("DEBUG_PRIORITY") : "NONE");
	}
	
	/**
	 * The name must already be a valid Commands constant. Each usage entry becomes its own red
	 * line, so BCA_NEXT sends "Usage: /bca next [message file]" and then "Usage: /bca next
	 * [message file] <number>".
	 */
	private static void sendUsageByCommand(CommandSender commandSender, String command) {
		for (String usage : Commands.valueOf(command).getUsage()) {
			commandSender.sendMessage(ChatColor.RED + "Usage: " + "/" + usage);
		}
	}
	
	/**
	 * Example: "bca restart" becomes "BCA_RESTART". Only spaces are replaced, so angle brackets or
	 * other characters lead to a failed lookup.
	 */
	private static String getEnumCommand(String command) {
		return command.toUpperCase().replace(" ", "_");
	}
	
	/**
	 * Each constant holds the usage text and permission for one command. Multi-form commands list
	 * their forms in one string separated by "; ", and the constructor splits that string into a
	 * list.
	 */
	private enum Commands {
		
		BC("bc <message>", "broadcast.bc"),
		
		HI("hi <player>", "broadcast.hi"),
		BYE("bye <player>", "broadcast.bye"),
		
		HEROBRINE("herobrine <message>", "broadcast.say.herobrine"),
		GODSAY("godsay <message>", "broadcast.say.godsay"),
		SERVER("server <message>", "broadcast.say.server"),

		/**
		 * The plain "bca" entry lists every subcommand form and carries the wildcard permission,
		 * while the BCA_ entries below hold the form and permission of one subcommand each.
		 */
		BCA(
		"bca stop [message file]; " +
		"bca start [message file]; " +
		"bca info [message file]; " + 
		"bca restart [message file]; " +
		"bca test [messsage file]; " +
		"bca add [message file] <message>; " +
		"bca see [message file] [next, previous, all, help <number>]; " +
		"bca say <message>; " +
		"bca next [message file] [<number>]; " +
		"bca previous [message file] [<number>]; " +
		"bca help", "broadcast.bca.*"),
		BCA_STOP("bca stop [message file]", "broadcast.bca.stop"),
		BCA_START("bca start [message file]", "broadcast.bca.start"),
		BCA_INFO("bca info [message file]", "broadcast.bca.info"),
		BCA_RESTART("bca restart [message file]", "broadcast.bca.restart"),
		BCA_TEST("bca test [message file]", "broadcast.bca.test"),
		BCA_ADD("bca add [message file] <message>", "broadcast.bca.add"),
		BCA_SEE(
		"bca see [message file] next; " +
		"bca see [message file] previous; " + 
		"bca see [message file] all; " + 
		"bca see [message file] help; " +
		"bca see [message file] <number>;", "broadcast.bca.see"),
		BCA_SAY("bca say <message>", "broadcast.bca.say"),
		BCA_NEXT(
		"bca next [message file]; " +
		"bca next [message file] <number>", "broadcast.bca.next"),
		BCA_PREVIOUS(
		"bca previous [message file]; " +
		"bca previous [message file] <number>", "broadcast.bca.previous"),
		BCA_HELP("bca help", "broadcast.bca.help"),

		GMCHECK(
		"gmcheck; " +
		"gmcheck <player> [players]; " +
		"gmcheck <gamemode>", "broadcast.gmcheck"),

		BCRELOAD("bcreload", "broadcast.reload"),
		
		BCINFO("bcinfo", "broadcast.info"),
		
		BCHELP("bchelp", "broadcast.help");
		
		private List<String> usage;
		private String permission;
		
		Commands(String usage, String permission) {
			// The split needs a semicolon followed by a space; a semicolon without a following
			// space stays inside the usage line.
			this.usage = Arrays.asList(usage.split("; "));
			this.permission = permission;
		}
		
		public List<String> getUsage() {
			return usage;
		}
		
		public String getPermission() {
			return permission;
		}
		
	}
	
	/**
	 * The constant names are built from the command text, not copied from Commands: the say
	 * commands appear as SAY_HEROBRINE and the like, and argument words form extra entries such as
	 * BCA_SEE_NUMBER.
	 */
	public enum CommandDescription {
		
		BC("Broadcast a message"),
		
		HI("Say hi to anyone on the server"),
		BYE("Say bye to anyone on the server"),
		
		SAY_HEROBRINE("Say something as herobrine"),
		SAY_GODSAY("Say something as god"),
		SAY_SERVER("Say something as the server"),
		
		BCA("Auto broadcaster"),
		BCA_STOP("Stops the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_START("Starts the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_INFO("Shows the state(on/off) of the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_RESTART("Restarts the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_TEST("Tests the specified message file for errors, if no message file is given, message file default will be used"),
		BCA_ADD("Adds a message to the specified message file, if no message file is given, message file default will be used"),
		BCA_SEE_NEXT("Shows the next message of the specified message file, if no message file is given, message file default will be used"),
		BCA_SEE_PREVIOUS("Shows the last message of the specified message file, if no message file is given, message file default will be used"),
		BCA_SEE_ALL("Shows all messages of the specified message file, if no message file is given, message file default will be used"),
		BCA_SEE_HELP("Shows the help menu of /bca see"),
		BCA_SEE_NUMBER("Shows the message at line <number> of the specified message file, if no message file is given, message file default will be used"),
		BCA_SAY("Say something as the auto broadcaster"),
		BCA_NEXT("Starts the next message of the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_NEXT_NUMBER("Starts the <number> after last message of the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_PREVIOUS("Starts the last message of the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_PREVIOUS_NUMBER("Starts the <number> before last message of the auto broadcaster for the specified message file, if no message file is given, message file default will be used"),
		BCA_HELP("Shows all the commands that can be used with the auto broadcaster"),
		
		GMCHECK("Shows the gamemode of the specified players, if no player is given, it will show your gamemode"),
		GMCHECK_GAMEMODE("Shows the amount of people in the specified gamemode, and the people with the specified gamemode"),
		
		BCRELOAD("Reload the config"),
		
		BCINFO("Info"),
		
		BCHELP("help");
		
		private String description;
		
		private CommandDescription(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
		
	}

	/**
	 * The result is a gold dash run, the yellow plugin name, then another gold dash run.
	 */
	public static void sendDescriptionHeader(CommandSender commandSender) {
		commandSender.sendMessage(DESCRIPTION_HEADER + " " + DESCRIPTION_PLUGIN_NAME + DESCRIPTION_HEADER);
	}
	
	/**
	 * The caller's text goes after the plugin name and a "|", still inside the gold dashes.
	 */
	public static void sendDescriptionHeader(CommandSender commandSender, String message) {
		commandSender.sendMessage(DESCRIPTION_HEADER + " " + DESCRIPTION_PLUGIN_NAME + "| " + message + " " + DESCRIPTION_HEADER);
	}
	
	/**
	 * Nothing is sent when the text maps to no CommandDescription constant, so callers can pass
	 * any command string.
	 */
	public static void sendDescription(CommandSender commandSender, String command) {
		if (hasCommandDescription(getEnumCommandDescription(command)))
			sendDescriptionByCommand(commandSender, command);
	}
	
	public static void sendPluginInfo(CommandSender commandSender) {
		// Takes the first author in the plugin description, so the description must list at least
		// one author, or get(0) throws.
		commandSender.sendMessage(ChatColor.BLUE + "plugin made by " + Main.getInstance().getDescription().getAuthors().get(0));
		commandSender.sendMessage(ChatColor.BLUE + "version: " + Main.getInstance().getDescription().getVersion());
	}
	
	private static boolean hasCommandDescription(String command) {
		try {
			return CommandDescription.valueOf(command) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	/**
	 * Beyond the usage conversion, this also removes angle brackets, so "bca see <number>" becomes
	 * "BCA_SEE_NUMBER" and "gmcheck <gamemode>" becomes "GMCHECK_GAMEMODE".
	 */
	private static String getEnumCommandDescription(String command) {
		return command.toUpperCase().replace(" ", "_").replace(">", "").replace("<", "");
	}
	
	private static void sendDescriptionByCommand(CommandSender commandSender, String command) {
		// The command is shown as passed in, brackets included, after the slash; only the lookup
		// uses the converted name.
		commandSender.sendMessage(ChatColor.BLUE + "/" + command + ": " + ChatColor.YELLOW + CommandDescription.valueOf(getEnumCommandDescription(command)).getDescription());
	}
	
	/**
	 * Debug level set in the config; a debug message is shown when the configured
	 * level is at least the level of the message.
	 */
	public enum Priority {
		
		/**
		 * Not show debug on console
		 */
		NONE(0),
		
		/**
		 * Show all debug info on console
		 */
		LOWEST(5),
		
		/**
		 * Show most debug info on console
		 */
		LOW(4),
		
		/**
		 * Show some debug info on console
		 */
		MEDIUM(3),
		
		/**
		 * Show few debug info on console
		 */
		HIGH(2),
		
		/**
		 * Show only the most important debug info on console
		 */
		HIGHEST(1);
		
		/**
		 * The numbers run opposite to declaration order: HIGHEST is 1 and LOWEST is 5. So a higher
		 * configured level lets more messages through, and the comparisons depend on these values,
		 * not on ordinal().
		 */
		private int priorityLevel;
		
		Priority(int priorityLevel) {
			this.priorityLevel = priorityLevel;
		}
		
		public int getPriorityLevel() {
			return priorityLevel;
		}
		
	}
	
}
