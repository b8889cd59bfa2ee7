package org.bukkit.event;

/**
 * Заглушка Bukkit API (stand-in): порядок вызова обработчиков, от первого к последнему.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
