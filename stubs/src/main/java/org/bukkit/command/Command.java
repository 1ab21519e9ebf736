// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.command;

import java.util.List;

/** A command as plugin.yml declares it. */
public class Command {

    private final String name;
    private final List<String> aliases;
    private final String permission;
    private final String usage;

    protected Command(String name, List<String> aliases, String permission, String usage) {
        this.name = name;
        this.aliases = aliases;
        this.permission = permission;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /** The permission the host checks before the command runs, or null. */
    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }
}
