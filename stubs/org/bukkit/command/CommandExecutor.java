package org.bukkit.command;

/**
 * Заглушка Bukkit API (stand-in): исполнитель команды; false - отправителю уходит usage из plugin.yml.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
