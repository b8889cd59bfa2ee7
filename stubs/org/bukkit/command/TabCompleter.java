package org.bukkit.command;

import java.util.List;

/**
 * Заглушка Bukkit API (stand-in): дополнение команды по Tab.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
