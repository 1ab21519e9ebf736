// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.event.server;

/** A command typed at the console; called before the command runs. */
public class ServerCommandEvent {

    private final String command;

    public ServerCommandEvent(String command) {
        this.command = command;
    }

    /** The line as typed, without a slash. */
    public String getCommand() {
        return command;
    }
}
