// Stand-in for the game server (the host that loads the plug-in): a world.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Mobs come only from Host.summon; nothing spawns or leaves as in a real world.
 */
class StandInWorld implements World {

    private final Host host;
    private final String name;
    private final List<Entity> mobs = new ArrayList<Entity>();

    StandInWorld(Host host, String name) {
        this.host = host;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    void add(Entity mob) {
        mobs.add(mob);
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<Entity>(mobs);
        for (Player player : host.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                entities.add(player);
            }
        }
        return entities;
    }
}
