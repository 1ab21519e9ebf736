package me.obvavex.Broadcast.commands;

import me.obvavex.Broadcast.BcMessages;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Bc {

	public static void broadcastMessage(String[] message) {
		Main plugin = Main.plugin;
		// The configured prefix gets one trailing space so it never runs into the first word, and
		// its '&' colour codes are translated.
		String chatPrefix = plugin.getConfig().getString("/bc prefix") + " ";
		chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
		String toBroadcast = "";
		for (String s : message) {
			// Each word is translated and followed by one space, so ["&aHi", "all"] becomes "§aHi
			// all " with a trailing space.
			toBroadcast = toBroadcast + ChatColor.translateAlternateColorCodes('&', s) + " ";
		}
		Bukkit.broadcastMessage(chatPrefix + toBroadcast);
	}

	public static void sendInfo(CommandSender sender) {
		BcMessages.sendDescriptionHeader(sender);
		BcMessages.sendPluginInfo(sender);
	}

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

	public static void reload(CommandSender sender) {
		Main plugin = Main.plugin;
		// Both branches do the same reload and differ only in the flag passed to sendInfo.
		if (sender instanceof Player) {
			BcMessages.sendInfo("reloading configuration", true);
			plugin.reloadConfig();
			// The configured value is multiplied by 60, so a "Message Interval" of 5 stores 300.
			plugin.interval = plugin.getConfig().getInt("Message Interval") * 60;
			BcMessages.sendInfo("configuration succesful reloaded", true);
		} else {
			BcMessages.sendInfo("reloading configuration", false);
			plugin.reloadConfig();
			plugin.interval = plugin.getConfig().getInt("Message Interval") * 60;
			BcMessages.sendInfo("configuration successful reloaded", false);
		}
	}
}
