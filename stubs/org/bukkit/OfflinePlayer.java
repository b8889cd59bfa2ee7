package org.bukkit;

/**
 * Заглушка Bukkit API (stand-in): игрок, которого сервер видел; имя null, если не видел никогда.
 */
public interface OfflinePlayer {

    String getName();
}
