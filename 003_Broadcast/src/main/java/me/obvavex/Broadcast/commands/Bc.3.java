package me.obvavex.Broadcast.commands;

import java.util.logging.Logger;

import me.obvavex.Broadcast.BcCommandExecutor;
import me.obvavex.Broadcast.BcStrings;
import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Static command handlers. They depend on Main.plugin, which onEnable sets.
 */
public class Bc {

    /**
     * Base command
     */

    public static void broadcastMessage(String[] message) {
        Main plugin = Main.plugin;
        String chatPrefix = plugin.getConfig().getString("/bc prefix") + " ";
        // & color codes are translated in the prefix and in each word, so "&6Hi" shows "Hi" in
        // gold.
        chatPrefix = ChatColor.translateAlternateColorCodes('&', chatPrefix);

        String toBroadcast = "";
        for (String s : message) {
            // Every word gets a trailing space: ["a", "b"] becomes "a b ".
            toBroadcast += ChatColor.translateAlternateColorCodes('&', s) + " ";
        }

        Bukkit.broadcastMessage(chatPrefix + toBroadcast);
    }

    /**
     * sends information about the plugin
     */

    public static void sendInfo(CommandSender sender) {
        Main plugin = Main.plugin;

        sender.sendMessage(BcStrings.getHeader(""));
        sender.sendMessage(ChatColor.BLUE + "plugin made by jdoe");
        sender.sendMessage(ChatColor.BLUE + "version: " + plugin.getDescription().getVersion());
    }

    /**
     * sends the help to the player
     */

    public static void sendHelp(CommandSender sender) {
        sender.sendMessage(BcStrings.getHeader(""));
        sender.sendMessage(BcStrings.getCommandDescription("bc"));
        sender.sendMessage(BcStrings.getCommandDescription("hi"));
        sender.sendMessage(BcStrings.getCommandDescription("bye"));
        sender.sendMessage(BcStrings.getCommandDescription("say herobrine"));
        sender.sendMessage(BcStrings.getCommandDescription("say godsay"));
        sender.sendMessage(BcStrings.getCommandDescription("say server"));
        sender.sendMessage(BcStrings.getCommandDescription("bca help"));
        sender.sendMessage(BcStrings.getCommandDescription("gmcheck"));
        sender.sendMessage(BcStrings.getCommandDescription("bcinfo"));
        sender.sendMessage(BcStrings.getCommandDescription("bcreload"));
    }

    /**
     * reload the configuration
     */

    public static void reload(CommandSender sender) {
        Main plugin = Main.plugin;
        String chatPrefix = BcCommandExecutor.chatPrefix;
        Logger logger = Main.logger;

        // Players get chat feedback in addition to the console log. Other senders only get the
        // log.
        if (sender instanceof Player) {
            sender.sendMessage(chatPrefix + "reloading configuration");
            logger.info(chatPrefix + "reloading configuration");
            plugin.reloadConfig();
            // The interval is recomputed the same way as in onEnable: 10 minutes becomes 600.
            // Nothing else read at enable time is refreshed here.
            plugin.interval = plugin.getConfig().getInt("Message Interval") * 60;
            sender.sendMessage(chatPrefix + "configuration succesful reloaded");
            logger.info(chatPrefix + "configuration succesful reloaded");
        } else {
            logger.info(chatPrefix + "reloading configuration");
            plugin.reloadConfig();
            plugin.interval = plugin.getConfig().getInt("Message Interval") * 60;
            logger.info(chatPrefix + "configuration succesful reloaded");
        }
    }
}
