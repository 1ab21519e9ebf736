/*
 * Handles the bc command: it joins every argument, with & color codes translated, behind the
 * configured prefix and sends the result to all players, replies with a usage line when there are
 * no arguments, and returns false for any other label.
 */
package me.obvavex.Broadcast;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BcBroadcast implements CommandExecutor {

        public static Main plugin;
        public BcBroadcast(Main instance) {plugin = instance;}

        public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args)
        {
                // Takes the instance from Main on each call, replacing the one given to the
                // constructor.
                plugin = Main.getInstance();
                if (commandLabel.equalsIgnoreCase("bc")){
                        if(args.length > 0){
                                String chatPrefix = plugin.getConfig().getString("/bc prefix") + " ";
                                chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);
                                String toBroadcast = "";
                                for (int i = 0; i < args.length; i++) {
                                        // Each word gets a trailing space, so args hi and there
                                        // give "hi there " before sending.
                                        toBroadcast += ChatColor.translateAlternateColorCodes('&', (args[i])) + " ";
                                }
                                Bukkit.broadcastMessage(chatPrefix + toBroadcast);
                                return true;
                        } else {
                                sender.sendMessage(ChatColor.RED + "Usage: /bc <message>");
                                return true;
                        }
                } return false;
        }
}
