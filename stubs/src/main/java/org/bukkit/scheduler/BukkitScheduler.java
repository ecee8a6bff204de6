// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs repeating tasks on ticks; the server calls tick() 20 times a second. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.nextRun += task.period;
                // Only RuntimeException is caught here, and it is logged as one line without its
                // stack trace; Paper catches any Throwable from a task and logs it with the trace.
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    task.plugin.getLogger().severe("Task threw " + e);
                }
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
    }

    private static final class Task implements BukkitTask {
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(JavaPlugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
