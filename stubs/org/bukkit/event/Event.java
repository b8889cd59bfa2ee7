package org.bukkit.event;

/**
 * Заглушка Bukkit API (stand-in): событие сервера.
 */
public abstract class Event {
}
