// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    /**
     * Cancelling before scheduling does nothing here, where Bukkit throws IllegalStateException.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }
}
