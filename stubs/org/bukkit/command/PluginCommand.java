package org.bukkit.command;

import java.util.List;

/**
 * Заглушка Bukkit API (stand-in): команда, объявленная в commands: файла plugin.yml.
 */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage) {
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /**
     * Выполняет команду так, как это делает сервер.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, runs the executor with no plugin-enabled check, permission check or
        // exception wrapping.
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
