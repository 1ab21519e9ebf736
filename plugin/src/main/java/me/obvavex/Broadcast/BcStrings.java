/*
 * Builds text shown to players: a header that wraps a caller's word in gold dashes, and one help
 * line per command key, both as ChatColor-coded strings. Both methods are static and read only the
 * two fixed header parts, so they need no instance and keep no state between calls.
 */
package me.obvavex.Broadcast;

import org.bukkit.ChatColor;

public class BcStrings {
	
	/**
	 * Ends in yellow, so the extra text given to getHeader appears in yellow.
	 */
	private static String headerStart = ChatColor.GOLD + "----------"
			+ ChatColor.YELLOW + "Broadcast++ ";
	/**
	 * Switches back to gold for the closing dashes.
	 */
	private static String headerEnd = ChatColor.GOLD + "----------";
	
	/**
	 * Returns a bukkit like header string, for example:
	 * <b>----------Broadcast++ bca----------</b>
	 * @param extra a String like bca, it is placed after "Broadcast++ " between the dashes
	 * @return the header, ----------Broadcast++ whateverStringYouAdd----------
	 */
	public static String getHeader(String extra) {
		// Plain concatenation, so getHeader("bca") gives gold dashes, yellow "Broadcast++ bca",
		// then gold dashes, and a null extra is inserted as the text "null".
		return headerStart + extra + headerEnd;
	}
	
	/**
	 * Adds the command descriptions to a single place, its easier if you want to add or change something
	 * @param command the command
	 * @return the command description
	 */
	public static String getCommandDescription(String command) {
		// Keys are matched with exact, case-sensitive equals, so a multi-word key such as "bca see
		// next" must match fully with single spaces. The first matching branch returns.
		if (command.equals("bc")) {
			// Each description is the command in yellow followed by its explanation in blue.
			return ChatColor.YELLOW + "/bc: " + ChatColor.BLUE + "Broadcasts a message";
		} else if (command.equals("hi")) {
			return ChatColor.YELLOW + "/hi <player name>: " + ChatColor.BLUE + "Say hi to the server, or anyone on the server";
		} else if (command.equals("bye")) {
			return ChatColor.YELLOW + "/bye <player name>: " + ChatColor.BLUE + "say bye to the server, or anyone else on the server";
		} else if (command.equals("say herobrine")) {
			// These three keys carry a "say " prefix, so looking up "herobrine" alone falls
			// through to the not-found text.
			return ChatColor.YELLOW + "/herobrine: " + ChatColor.BLUE + "Lets Herobrine say something";
		} else if (command.equals("say godsay")) {
			return ChatColor.YELLOW + "/godsay: " + ChatColor.BLUE + "Lets god say something";
		} else if (command.equals("say server")) {
			return ChatColor.YELLOW + "/server: " + ChatColor.BLUE + "Lets the server say something";
		} else if (command.equals("bca start")) {
			return ChatColor.YELLOW + "/bca start " + ChatColor.BLUE + "starts the auto broadcaster";
		} else if (command.equals("bca stop")) {
			return ChatColor.YELLOW + "/bca stop " + ChatColor.BLUE + "stops the auto broadcaster";
		} else if (command.equals("bca info")) {
			return ChatColor.YELLOW + "/bca info " + ChatColor.BLUE + "tells you if the auto broadcaster is on or off";
		} else if (command.equals("bca restart")) {
			return ChatColor.YELLOW + "/bca restart " + ChatColor.BLUE + "restarts the auto broadcaster, starts broadcasting from the first message";
		} else if (command.equals("bca say")) {
			return ChatColor.YELLOW + "/bca say " + ChatColor.BLUE + "broadcasts a one time message looks like it was auto broadcasted";
		} else if (command.equals("bca add")) {
			return ChatColor.YELLOW + "/bca add " + ChatColor.BLUE + "adds a message to the messages.txt";
		} else if (command.equals("bca remove")) {
			return ChatColor.YELLOW + "/bca remove <number> " + ChatColor.BLUE + "Remove a message";
		} else if (command.equals("bca edit")) {
			return ChatColor.YELLOW + "/bca edit <number> " + ChatColor.BLUE + "Edit a message";
		} else if (command.equals("bca see")) {
			return ChatColor.YELLOW + "/bca see <number> " + ChatColor.BLUE + "See what message is on the <number> place";
		} else if (command.equals("bca see next")) {
			return ChatColor.YELLOW + "/bca see next <number> " + ChatColor.BLUE + "See what message will be broadcasted next";
		} else if (command.equals("bca see previous")) {
			return ChatColor.YELLOW + "/bca see previous <number> " + ChatColor.BLUE + "See what message was previously broadcasted";
		} else if (command.equals("bca say")) {
			return ChatColor.YELLOW + "/bca say <message> " + ChatColor.BLUE + "Auto broadcast a custom message";
		} else if (command.equals("bca next")) {
			return ChatColor.YELLOW + "/bca next " + ChatColor.BLUE + "broadcasts the next message";
		} else if (command.equals("bca previous")) {
			return ChatColor.YELLOW + "/bca previous " + ChatColor.BLUE + "broadcasts the last message again";
		} else if (command.equals("bca help")) {
			return ChatColor.YELLOW + "/bca help " + ChatColor.BLUE + "shows the bca help menu from the auto broadcaster";
		} else if (command.equals("bcinfo")) {
			return ChatColor.YELLOW + "/bcinfo: " + ChatColor.BLUE + "Shows info about this plugin";
		} else if (command.equals("gmcheck")) {
			return ChatColor.YELLOW + "/gmcheck: " + ChatColor.BLUE + "Checks you're own, or someone elses gamemode";
		} else if (command.equals("bcreload")) {
			return ChatColor.YELLOW + "/bcreload: " + ChatColor.BLUE + "reloads the config";
		}
		// Any unlisted key gets this red text rather than null, so callers can send the result
		// directly.
		return ChatColor.RED + "no description found!";
	}

}
