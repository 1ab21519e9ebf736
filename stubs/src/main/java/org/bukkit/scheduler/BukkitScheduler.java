// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks after a number of ticks; the server runs 20 ticks a second. */
public interface BukkitScheduler {

    /** Runs the task on the server's thread at the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task off the server's thread at the next tick. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /** Runs the task off the server's thread after the given ticks. */
    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);
}
