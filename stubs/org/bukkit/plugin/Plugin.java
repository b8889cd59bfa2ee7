package org.bukkit.plugin;

/**
 * Заглушка Bukkit API (stand-in): плагин, владелец задач и слушателей.
 */
public interface Plugin {
}
