package org.bukkit.command;

/**
 * Заглушка Bukkit API (stand-in): тот, кто выполняет команду - игрок или консоль.
 */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String node);

    String getName();
}
