// Stand-in for the Paper API (stubs/): a scheduled task.
package org.bukkit.scheduler;

/** A task the scheduler runs. */
public interface BukkitTask {

    void cancel();
}
