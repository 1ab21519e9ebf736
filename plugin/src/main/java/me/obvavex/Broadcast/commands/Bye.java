/*
 * Sends the configured bye message, with colour codes translated and %username% set to the
 * sender's name, to each name in args. An online player gets it directly; "console" passes it to
 * debug info; "all" sends it to every other online player; any other name is reported as not
 * online.
 */
package me.obvavex.Broadcast.commands;

import me.obvavex.Broadcast.BcMessages;
import me.obvavex.Broadcast.BcMessages.Priority;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Bye {
	
	public static void sayBye(CommandSender sender, String[] args) {
		//	get the player
		for (String s: args) {
			
			Player player = Bukkit.getPlayer(s);
			
			String byeMessage = Main.getInstance().getConfig().getString("/bye message");
			byeMessage = ChatColor.translateAlternateColorCodes('&', byeMessage);
			byeMessage = byeMessage.replace("%username%", sender.getName());
			
			// A player online under the name "all" or "console" is matched first and messaged
			// directly.
			if (player == null) {
				if(s.equalsIgnoreCase("console")) {
					
					BcMessages.sendDebugInfo(byeMessage, Priority.HIGH);
					
					sender.sendMessage("You just said bye to CONSOLE");
					
				} else if (s.equalsIgnoreCase("all")) {
					
					for(Player p : Bukkit.getOnlinePlayers()) {
						
						if (!p.getName().equals(sender.getName())) {
							
							p.sendMessage(byeMessage);
							
						}
						
					}
					
					sender.sendMessage("You just said bye to all players on the server");
					// Arguments after "all" are ignored.
					return;
					
				} else {
				
					sender.sendMessage(ChatColor.RED + s + " is not online");
					
				}
			} else {
				player.sendMessage(byeMessage);
				
				sender.sendMessage("You just said bye to " + player.getName());
			}
			
		}
	}
}
