// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.event.player;

/** A player typed a command; called before the command runs. */
public class PlayerCommandPreprocessEvent {

    private final String message;

    public PlayerCommandPreprocessEvent(String message) {
        this.message = message;
    }

    /** The line as typed, with its leading slash. */
    public String getMessage() {
        return message;
    }

    /** Nothing in this stand-in cancels a command. */
    public boolean isCancelled() {
        return false;
    }
}
