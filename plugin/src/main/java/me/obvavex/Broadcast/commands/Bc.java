package me.obvavex.Broadcast.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.obvavex.Broadcast.BcAutoBroadcast;
import me.obvavex.Broadcast.BcMessages;
import me.obvavex.Broadcast.BcMessages.Priority;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Bc {
	
	/**
	 * Sends a broadcast message to all players.
	 * @param message the message you want to broadcast
	 */
	public static void broadcastMessage(String[] message) {
		
		// The config prefix gets one trailing space to keep it apart from the text, and '&' colour
		// codes in it are turned into Bukkit colour codes.
		String chatPrefix = Main.getInstance().getConfig().getString("/bc prefix") + " ";
		chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
		
		String toBroadcast = "";
		// Every word, the last one included, is followed by one space, so "hello world" becomes
		// "hello world ".
		for (String s : message) {
			
			toBroadcast = toBroadcast + s + " ";
			
		}
		
		// A prefix or suffix given in the message replaces the config prefix or adds a suffix; the
		// message is sent without its patterns, and not at all if they can't be read.
		HashMap<String, Object> customization = getCustomization(toBroadcast);
		if (customization.get("message") == null) {
			return;
		}
		if (customization.get("prefix") != null) {
			chatPrefix = ChatColor.translateAlternateColorCodes('&', customization.get("prefix") + " ");
		}
		String suffix = customization.get("suffix") != null ? ChatColor.translateAlternateColorCodes('&', (String) customization.get("suffix")) : "";
		
		Bukkit.broadcastMessage(chatPrefix + customization.get("message") + suffix);
		
	}
	
	/**
	 * Gets a String and converts it into a map with the following keys:
	 * - message
	 * - prefix
	 * - suffix
	 * - delay
	 * - permission
	 * - world
	 * - option
	 * 
	 * These values are retrieved if the message contains one of the following patterns:
	 * " message {prefix=""} {suffix=""} {time=""} {permission=""} {world=""} {option=""} "
	 * @param message the original message
	 * @return HashMap<String, Object> with the customization values found in the message
	 */
	public static HashMap<String, Object> getCustomization(String message) {

		HashMap<String, Object> customization = new HashMap<>();

		customization.put("message", null);
		customization.put("prefix", null);
		customization.put("suffix", null);
		customization.put("delay", null);
		customization.put("permission", null);
		customization.put("world", null);
		customization.put("options", null);
		
		
		BcMessages.sendDebugInfo("Setting custom message for manual broadcast", Priority.MEDIUM);
		
		// The patterns are read in this fixed order: prefix, suffix, time, permission, world,
		// option. Each one takes the first remaining pair of quotes, so the patterns must lead the
		// message in that order.
		try {
			
			// Example: for prefix="ab" hi, first is 7. After the quote is removed, last is 9, the
			// prefix is "ab" and the rest is " hi".
			if (message.contains("prefix=")) {
				
//				sets the index of the first ""
				int first = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
//				sets the index of the last ""
				int last = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				
				customization.put("prefix", message.substring(first, last));
				// This drops everything up to the closing quote, so the next pattern finds its own
				// quotes first.
				message = message.substring(last);
				
			}
			
			if (message.contains("suffix=")) {
				
				int first = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				int last = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				
				customization.put("suffix", message.substring(first, last));
				message = message.substring(last);
				
			}
			
			if (message.contains("time=")) {
				
				long broadcastInterval = 0;
				
				int first = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				int last = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				
				String time = message.substring(first, last);
				// An empty time value makes this substring(-1) throw, and the catch below turns
				// that into warnings.
				String lastChar = time.substring(time.length() - 1);
				
				// "5m" gives 300 and "30s" gives 30.
				if (lastChar.equals("m") || lastChar.equals("s")) {
					
					broadcastInterval = Long.parseLong(time.substring(0, time.length() - 1));
					if (lastChar.equals("m")) {
						
						broadcastInterval = broadcastInterval * 60;
						
					} else if(!lastChar.equals("s")) {
						
						BcMessages.sendWarning("Something went wrong while getting time value!", false);
						
					}
					
				} else {
					
					// A bare number counts as minutes, so "2" gives 120. A value that is not a
					// number leaves the delay at 0.
					try {
						
						broadcastInterval = Long.parseLong(time);
						broadcastInterval = broadcastInterval * 60;
						
					} catch (NumberFormatException e) {
					}					
					
				}
				
				BcMessages.sendDebugInfo("Broadcast Interval: " + broadcastInterval, Priority.MEDIUM);
				customization.put("delay", broadcastInterval);
				message = message.substring(last);
				
			}
			
			if (message.contains("permission=")) {
				
				int first = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				int last = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				
				String permission = message.substring(first, last);
				
				// The given name only ever becomes a node under broadcast.bca.message.
				customization.put("permission", "broadcast.bca.message." + permission);
				message = message.substring(last);
				
			}
			
			if (message.contains("world=")) {
				
				int first = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				int last = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				
				// The split is on comma plus space only, so "a,b" stays one world name.
				customization.put("world", message.substring(first, last).split(", "));
				message = message.substring(last);
				
			}
			
			if (message.contains("option=")) {
				
				int first = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				int last = message.indexOf("\"");
				message = message.replaceFirst("\"", "");
				
//				get the options
				List<String> options = new ArrayList<String>(Arrays.asList(message.substring(first, last).split(", ")));
				
//				check if the options are valid
				for (Iterator<String> iterator = options.iterator(); iterator.hasNext();) {
					
					String option = iterator.next();
					
					// Options not in the options list are dropped without a warning.
					if (!BcAutoBroadcast.getOptionsList().contains(option)) {
					
						iterator.remove();
						
					}
					
				}
				
				customization.put("option", options);
				message = message.substring(last);
			}
			
//			strip the leading spaces
			for(;message.startsWith(" ");) {
				
				message = message.replaceFirst(" ", "");
				
			}
			
			customization.put("message", message);
			
		} catch (StringIndexOutOfBoundsException | NumberFormatException e) {
			
			// A missing closing quote lands here, because indexOf then returns -1, and so does a
			// time with a unit whose number can't be read. Values found before the failure stay in
			// the map, and the message stays null.
			BcMessages.sendWarning("Unable to broadcast message", false);
			BcMessages.sendWarning("Something is wrong with the custom prefix/suffix/time/permission/world/option", false);
			
		}
		
		return customization;
		
	}
	
	/**
	 * This will send plugin information to the given CommandSender
	 * @param sender the sender that will receive the message
	 */
	public static void sendInfo(CommandSender sender) {
		
		BcMessages.sendDescriptionHeader(sender);
		BcMessages.sendPluginInfo(sender);
		
	}
	
	/**
	 * Sends the plugin help.
	 * @param sender The sender that will get the message
	 */
	public static void sendHelp(CommandSender sender) {
		
		BcMessages.sendDescriptionHeader(sender);
		BcMessages.sendDescription(sender, "bc");
		BcMessages.sendDescription(sender, "hi");
		BcMessages.sendDescription(sender, "bye");
		BcMessages.sendDescription(sender, "say herobrine");
		BcMessages.sendDescription(sender, "say godsay");
		BcMessages.sendDescription(sender, "say server");
		BcMessages.sendDescription(sender, "bca help");
		BcMessages.sendDescription(sender, "gmcheck");
		BcMessages.sendDescription(sender, "bcinfo");
		BcMessages.sendDescription(sender, "bcreload");
		
	}
	
	/**
	 * This will reload the plugin settings. This is not a full reload (/reload)!
	 * @param sender The CommandSender who get the confirmation if it is completed
	 */
	public static void reload(CommandSender sender) {
		
		BcMessages.sendInfo("reloading configuration", sender instanceof Player);
		Main.getInstance().reloadConfig();
		// reloadConfig runs first so getInt reads the new file. The configured value is scaled by
		// 60, so 5 gives 300.
		Main.getInstance().setInterval(Main.getInstance().getConfig().getInt("Message Interval") * 60);
		BcMessages.sendInfo("configuration succesful reloaded", sender instanceof Player);
		
	}
	
}
