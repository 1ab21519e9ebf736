// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running game server; the host implements it. */
public interface Server {

    Player[] getOnlinePlayers();

    int getMaxPlayers();

    Player getPlayer(String name);

    List<World> getWorlds();

    World getWorld(String name);

    /** Sends the message to every player and the console; returns how many players got it. */
    int broadcastMessage(String message);

    /** Sends the message to each player and the console holding the permission. */
    int broadcast(String message, String permission);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    Logger getLogger();

    CommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    /** Disables every plug-in and loads and enables them again. */
    void reload();

    void shutdown();
}
