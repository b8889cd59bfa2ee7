/*
 * Time advances only when tick() is called, so a tick is not tied to the clock here.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

/**
 * Заглушка Bukkit API (stand-in): планировщик. Задержки и периоды - в тиках; задачи основного
 * потока выполняются в tick(), асинхронные - в пуле потоков.
 */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Queue<Future<?>> running = new ConcurrentLinkedQueue<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, boolean async, long delay, long period) {
        // A delay below one becomes one tick, and a period of zero or less means run once, whereas
        // Bukkit repeats a zero period every tick.
        BukkitTask task = new BukkitTask(plugin, runnable, async, currentTick + Math.max(1, delay), period);
        if (async && delay <= 0) {
            running.add(pool.submit(runnable));
        } else {
            tasks.add(task);
        }
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return schedule(plugin, runnable, false, 1, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return schedule(plugin, runnable, false, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, false, delay, period);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        return schedule(plugin, runnable, true, 0, 0);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, true, delay, period);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    /**
     * Один тик сервера: запускает задачи, чей тик настал.
     */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask task : tasks) {
                if (task.nextTick <= currentTick) {
                    due.add(task);
                    task.nextTick += task.period;
                }
            }
            tasks.removeIf(task -> task.period <= 0 && due.contains(task));
            running.removeIf(Future::isDone);
        }
        for (BukkitTask task : due) {
            if (task.async) {
                running.add(pool.submit(task.runnable));
            } else {
                task.runnable.run();
            }
        }
    }

    /**
     * Ждёт окончания асинхронных задач (для тестов); их задачи для основного потока ждут tick().
     */
    public void awaitAsync() throws InterruptedException, ExecutionException {
        for (Future<?> future; (future = running.poll()) != null; ) {
            future.get();
        }
    }
}
