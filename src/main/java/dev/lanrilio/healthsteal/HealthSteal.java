/*
 * Sets up the heart-stealing plugin when the server enables it and saves its data on shutdown.
 * onEnable saves the default config and builds a single HeartManager. It hands that manager to the
 * death listener and to the healthsteal command handler, so all three work on the same heart data.
 * It then schedules an optional asynchronous autosave and a once-a-minute cleanup of the
 * listener's recent-death records. onDisable saves the data and cancels every task this plugin
 * scheduled.
 */
package dev.lanrilio.healthsteal;

import dev.lanrilio.healthsteal.command.HealthStealCommand;
import dev.lanrilio.healthsteal.listener.PlayerDeathListener;
import dev.lanrilio.healthsteal.manager.HeartManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный класс плагина HealthSteal
 */
public final class HealthSteal extends JavaPlugin {
    
    /**
     * Created once in onEnable and shared with the listener and the command; it stays null until
     * that point.
     */
    private HeartManager heartManager;
    private PlayerDeathListener deathListener;
    
    @Override
    public void onEnable() {
        // Вывод ASCII логотипа плагина
        getLogger().info("========================================");
        getLogger().info("  _   _            _ _   _     ");
        getLogger().info(" | | | | ___  __ _| | |_| |__  ");
        getLogger().info(" | |_| |/ _ \\/ _` | | __| '_ \\ ");
        getLogger().info(" |  _  |  __/ (_| | | |_| | | |");
        getLogger().info(" |_| |_|\\___|\\__,_|_|\\__|_| |_|");
        getLogger().info("  ____  _             _ ");
        getLogger().info(" / ___|| |_ ___  __ _| |");
        getLogger().info(" \\___ \\| __/ _ \\/ _` | |");
        getLogger().info("  ___) | ||  __/ (_| | |");
        getLogger().info(" |____/ \\__\\___|\\__,_|_|");
        getLogger().info("");
        getLogger().info(" Версия: " + getDescription().getVersion());
        getLogger().info(" Автор: " + getDescription().getAuthors());
        getLogger().info("========================================");
        
        // Сохранение конфигурации по умолчанию
        saveDefaultConfig();
        
        // Инициализация менеджера сердец
        heartManager = new HeartManager(this);
        getLogger().info("HeartManager инициализирован");
        
        // Регистрация слушателей событий
        deathListener = new PlayerDeathListener(this, heartManager);
        getServer().getPluginManager().registerEvents(deathListener, this);
        getLogger().info("Слушатели событий зарегистрированы");
        
        // Регистрация команд
        HealthStealCommand commandExecutor = new HealthStealCommand(this, heartManager);
        // getCommand returns null when "healthsteal" is not declared in plugin.yml, so these two
        // lines depend on that entry.
        getCommand("healthsteal").setExecutor(commandExecutor);
        getCommand("healthsteal").setTabCompleter(commandExecutor);
        getLogger().info("Команды зарегистрированы");
        
        // Автосохранение данных каждые auto-save-interval минут (1200 тиков в минуте)
        int autoSaveInterval = getConfig().getInt("auto-save-interval", 5);
        // The interval is in minutes, and zero or a negative value turns autosave off. For
        // example, 5 gives 20 * 60 * 5 = 6000 ticks for both the first delay and the period.
        if (autoSaveInterval > 0) {
            // The save runs off the main server thread, so saveData can overlap with event
            // handlers that change hearts.
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
                heartManager.saveData();
                if (getConfig().getBoolean("debug-mode", false)) {
                    getLogger().info("Автосохранение данных выполнено");
                }
            }, 20L * 60L * autoSaveInterval, 20L * 60L * autoSaveInterval);
            getLogger().info("Автосохранение настроено (каждые " + autoSaveInterval + " минут)");
        }
        
        // Очистка старых записей о смертях каждую минуту
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // 1200 ticks is one minute at 20 ticks per second; each run drops recent-death records
            // older than one second.
            deathListener.cleanupOldDeaths();
        }, 1200L, 1200L);
        
        getLogger().info(ChatColor.GREEN + "HealthSteal успешно запущен!");
    }
    
    @Override
    public void onDisable() {
        // Сохранение данных перед выключением
        if (heartManager != null) {
            // heartManager is still null if onEnable stopped before creating it, and the check
            // avoids a save in that case.
            heartManager.saveData();
            getLogger().info("Данные игроков сохранены");
        }
        
        // Отменяем все задачи
        Bukkit.getScheduler().cancelTasks(this);
        
        getLogger().info(ChatColor.RED + "HealthSteal выключен!");
    }
    
    /**
     * Получить менеджер сердец
     * 
     * @return HeartManager
     */
    public HeartManager getHeartManager() {
        return heartManager;
    }
    
    /**
     * Получить слушатель смертей
     * 
     * @return PlayerDeathListener
     */
    public PlayerDeathListener getDeathListener() {
        return deathListener;
    }
}
