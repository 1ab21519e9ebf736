package me.obvavex.Broadcast.commands;

import me.obvavex.Broadcast.BcMessages;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Hi {

    public static void sayHi(CommandSender sender, String[] args) {
        Main plugin = Main.plugin;

        for (String s : args) {

            // The player lookup runs first, so an online player named "console" or "all" receives
            // a personal hi instead of the special handling.
            Player player = Bukkit.getPlayer(s);
            String hiMessage = plugin.getConfig().getString("/hi message");
            hiMessage = ChatColor.translateAlternateColorCodes('&', hiMessage);
            hiMessage = hiMessage.replace("%username%", sender.getName());
            if (player == null) {
                if (s.equalsIgnoreCase("console")) {
                    BcMessages.sendDebugInfo(hiMessage, 2);
                    sender.sendMessage("You just said hi to CONSOLE");
                } else if (s.equalsIgnoreCase("all")) {
                    // Everyone online except the sender
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Matching by name leaves out only the sender; when the console sends,
                        // every online player gets it.
                        if (!p.getName().equals(sender.getName())) {
                            p.sendMessage(hiMessage);
                        }
                    }
                    sender.sendMessage("You just said hi to all players on the server");
                    // Returning here stops the loop, so any names listed after "all" get no
                    // message.
                    return;
                } else
                    sender.sendMessage(ChatColor.RED + s + " is not online");
            } else {
                player.sendMessage(hiMessage);
                sender.sendMessage("You just said hi to " + player.getName());
            }
        }
    }

}
