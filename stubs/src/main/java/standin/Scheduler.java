// Stand-in for the game server (the host that loads the plug-in): its scheduler.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Counts ticks and runs each task when its tick comes, in the order the tasks were made. Tasks
 * said to run asynchronously run on the server's thread too, so every run is in a known order.
 */
class Scheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<Task>();
    private long currentTick;

    private final class Task implements BukkitTask {

        private final Plugin plugin;
        private final Runnable runnable;
        private final long dueTick;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long delay) {
            this.plugin = plugin;
            this.runnable = runnable;
            // A task never runs in the tick that made it, as on the host.
            this.dueTick = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    private BukkitTask add(Plugin plugin, Runnable runnable, long delay) {
        Task task = new Task(plugin, runnable, delay);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay);
    }

    /** Advances one tick and runs the tasks due. */
    void tick() {
        currentTick++;
        List<Task> due = new ArrayList<Task>();
        for (Iterator<Task> iterator = tasks.iterator(); iterator.hasNext();) {
            Task task = iterator.next();
            if (task.dueTick <= currentTick) {
                due.add(task);
                iterator.remove();
            }
        }
        for (Task task : due) {
            if (!task.cancelled) {
                try {
                    task.runnable.run();
                } catch (Throwable thrown) {
                    Logger.getLogger("Minecraft").log(Level.WARNING, "A task of "
                            + task.plugin.getDescription().getName() + " threw an exception", thrown);
                }
            }
        }
    }

    /** Cancels every task of the plug-in, as the host does when it disables one. */
    void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<Task>(tasks)) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }
}
