/*
 * Sends a configurable greeting, with the sender's name filled in, to each named target: an online
 * player, the console via the debug channel, or every other online player.
 */
package me.obvavex.Broadcast.commands;

import me.obvavex.Broadcast.BcMessages;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Hi {
    public static void sayHi(CommandSender sender, String[] args) {
        for (String s : args) {
            // The online-player lookup is tried first, so a player actually named console or all
            // is greeted directly instead of getting the special handling.
            Player player = Bukkit.getPlayer(s);
            //get message
            String hiMessage = Main.getInstance().getConfig().getString("/hi message");
            //replace color codes
            hiMessage = ChatColor.translateAlternateColorCodes('&', hiMessage);
            //replace %username% placeholder
            hiMessage = hiMessage.replace("%username%", sender.getName());
            if (player == null) {
                if (s.equalsIgnoreCase("console")) {
                    BcMessages.sendDebugInfo(hiMessage, BcMessages.Priority.HIGH);
                    sender.sendMessage("You just said hi to CONSOLE");
                } else if (s.equalsIgnoreCase("all")) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Names are compared exactly, so the sender is skipped and only sees the
                        // confirmation.
                        if (!p.getName().equals(sender.getName())) {
                            p.sendMessage(hiMessage);
                        }
                    }
                    sender.sendMessage("You just said hi to all players on the server");
                    // Returning ends the whole loop, so arguments after all are ignored.
                    return;
                } else {
                    sender.sendMessage(ChatColor.RED + s + " is not online");
                }
            } else {
                player.sendMessage(hiMessage);
                sender.sendMessage("You just said hi to " + player.getName());
            }
        }
    }

}
