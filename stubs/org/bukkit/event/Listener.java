package org.bukkit.event;

/**
 * Заглушка Bukkit API (stand-in): слушатель событий.
 */
public interface Listener {
}
