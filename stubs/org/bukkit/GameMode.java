package org.bukkit;

/**
 * Заглушка Bukkit API (stand-in): режимы игры.
 */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
