// Stand-in for the game server (the host that loads the plug-in): a connected player.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** Prints each message the player gets, marked with the player's name, and keeps it. */
public class StandInPlayer implements Player {

    private final Host host;
    private final String name;
    private final World world;
    private final List<String> messages = new ArrayList<String>();
    private GameMode gameMode = GameMode.SURVIVAL;

    StandInPlayer(Host host, String name, World world) {
        this.host = host;
        this.name = name;
        this.world = world;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setOp(boolean op) {
        host.setOp(name, op);
    }

    /** An op holds every permission; another player those whose plugin.yml default is true. */
    @Override
    public boolean hasPermission(String permission) {
        return host.isOp(name) || host.isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        host.print("[" + name + "] " + message);
    }

    /** Every message the player got, with its colour codes. */
    public List<String> getMessages() {
        return messages;
    }
}
