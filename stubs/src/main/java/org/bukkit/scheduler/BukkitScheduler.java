// Stand-in for the Paper API (stubs/): runs tasks on server ticks (20 a second). Delays and periods are in
// ticks; asynchronous tasks run on the next tick like the others.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** The task scheduler. */
public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
