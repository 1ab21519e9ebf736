package me.obvavex.Broadcast.commands;

import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Hi {

	/**
	 * Each argument is handled as an online player, as "console" (message is logged), or as "all".
	 * A player lookup is tried first, so an online player named console or all takes precedence.
	 */
	public static void sayHi(CommandSender sender, String[] args) {
		Main plugin = Main.plugin;
		for (String s : args) {
			Player player = Bukkit.getPlayer(s);
			// The message is read from config on every iteration, and %username% is replaced with
			// the sender's name.
			String hiMessage = plugin.getConfig().getString("/hi message");
			hiMessage = ChatColor.translateAlternateColorCodes('&', hiMessage);
			hiMessage = hiMessage.replace("%username%", sender.getName());
			if (player == null) {
				if (s.equalsIgnoreCase("console")) {
					Main.logger.info(hiMessage);
					sender.sendMessage("You just said hi to CONSOLE");
				}
				else if (s.equalsIgnoreCase("all")) {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.getName() != sender.getName()) {
							p.sendMessage(hiMessage);
						}
					}
					sender.sendMessage("You just said hi to all players on the server");
					// Returns at once, so any arguments after "all" are ignored.
					return;
				}
				else {
					sender.sendMessage(ChatColor.RED + s + " is not online");
				}
			}
			else {
				player.sendMessage(hiMessage);
				sender.sendMessage("You just said hi to " + player.getName());
			}
		}
	}
}
