/*
 * Lacks the id and the cancel method of Bukkit's task.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Заглушка Bukkit API (stand-in): запланированная задача; period 0 - однократная.
 */
public class BukkitTask {

    final Plugin plugin;
    final Runnable runnable;
    final boolean async;
    final long period;
    long nextTick;

    BukkitTask(Plugin plugin, Runnable runnable, boolean async, long nextTick, long period) {
        this.plugin = plugin;
        this.runnable = runnable;
        this.async = async;
        this.nextTick = nextTick;
        this.period = period;
    }
}
