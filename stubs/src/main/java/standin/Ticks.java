// Stand-in for the Paper API (stubs/): the scheduler, driven by tick() (20 ticks a second).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks due at a tick, some repeating; asynchronous ones run on the tick like the rest. */
public final class Ticks implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int nextId = 1;

    /** Runs one tick: every task that is due, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= tick) {
                try {
                    task.runnable.run();
                } catch (Throwable ex) {
                    Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName()
                            + " generated an exception", ex);
                }
                if (task.period > 0) task.next = tick + task.period;
                else task.cancelled = true;
            }
            if (task.cancelled) tasks.remove(task);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(nextId++, plugin, runnable);
        task.next = tick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, Math.max(1, period)); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return schedule(p, r, 1, 0); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, Math.max(1, period)); }

    /** Cancels every task of the plugin (when it is disabled). */
    public void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> { if (t.plugin == plugin) t.cancelled = true; });
    }

    private static final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        long next;
        long period;
        boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
        }

        @Override public void cancel() { cancelled = true; }
    }
}
