// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.command;

/** A command as plugin.yml declares it. */
public class Command {

    private final String permission;
    private final String usage;

    protected Command(String permission, String usage) {
        this.permission = permission;
        this.usage = usage;
    }

    /** The permission the host checks before the command runs, or null. */
    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }
}
