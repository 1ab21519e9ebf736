// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.command;

public interface CommandExecutor {

    /** Returns false to have the command's usage from plugin.yml sent to the sender. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
