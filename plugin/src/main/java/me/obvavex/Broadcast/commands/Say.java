/*
 * Broadcasts the joined command arguments to the whole server behind a prefix read from the plugin
 * config; the public methods differ only in which config key supplies the prefix, and each hands
 * off to sendSay.
 */
package me.obvavex.Broadcast.commands;

import me.obvavex.Broadcast.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class Say
{

    public static void sayHerobrine(String[] args) {
        String toBroadcast = "";
        for(String s : args)
        {
            // Each word gets a trailing space, so args {"hello","&aworld"} become "hello &aworld "
            // with a space left after the last word.
            toBroadcast = toBroadcast + s + " ";
        }
        String herobrinePrefix = Main.getInstance().getConfig().getString("/herobrine prefix") + " ";
        sendSay(herobrinePrefix, toBroadcast);
    }

    public static void sayGod(String[] args) {
        String toBroadcast = "";
        for(String s : args)
        {
            toBroadcast = toBroadcast + s + " ";
        }
        String godsayPrefix = Main.getInstance().getConfig().getString("/godsay prefix") + " ";
        sendSay(godsayPrefix, toBroadcast);
    }

    public static void sayServer(String[] args) {
        String toBroadcast = "";
        for(String s : args)
        {
            toBroadcast = toBroadcast + s + " ";
        }
        String serverPrefix = Main.getInstance().getConfig().getString("/server prefix") + " ";
        sendSay(serverPrefix, toBroadcast);
    }

    private static void sendSay(String prefix, String message) {
        // The & colour codes are translated in both parts before they are joined into one line.
        prefix = ChatColor.translateAlternateColorCodes('&', prefix);
        message = ChatColor.translateAlternateColorCodes('&', message);
        Bukkit.broadcastMessage(prefix + message);
    }

}
