// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.command;

/** A plug-in's command; the host hands it to the executor the plug-in sets. */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String permission, String usage) {
        super(permission, usage);
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
