/*
 * Handles the admin command: onCommand checks the healthsteal.admin permission, then sends the
 * first argument (none means help) to the help listing, the heart-changing subcommands, the top
 * list, a full reset or a reload, and each answers the sender in chat. SUBCOMMANDS is the one
 * table shared by the help text, the usage line in changeHearts and tab completion, so a new
 * subcommand belongs both there and in the switch. Heart counts are read and changed only through
 * HeartManager. onCommand returns true on every path, so the server never appends its own usage
 * message.
 */
package dev.lanrilio.healthsteal.command;

import dev.lanrilio.healthsteal.HealthSteal;
import dev.lanrilio.healthsteal.manager.HeartManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Команда /healthsteal для администраторов
 */
public class HealthStealCommand implements CommandExecutor, TabCompleter {
    
    // Подкоманды и их аргументы, в порядке справки
    private static final Map<String, String> SUBCOMMANDS = new LinkedHashMap<>();
    
    static {
        // Each value starts with a space so it can be appended straight after the name. An empty
        // value marks a subcommand that takes no player, and onTabComplete relies on that to skip
        // name completion.
        SUBCOMMANDS.put("help", "");
        SUBCOMMANDS.put("get", " <игрок>");
        SUBCOMMANDS.put("set", " <игрок> <количество>");
        SUBCOMMANDS.put("add", " <игрок> <количество>");
        SUBCOMMANDS.put("remove", " <игрок> <количество>");
        SUBCOMMANDS.put("top", "");
        SUBCOMMANDS.put("resetall", "");
        SUBCOMMANDS.put("reload", "");
    }
    
    private final HealthSteal plugin;
    private final HeartManager heartManager;
    
    public HealthStealCommand(HealthSteal plugin, HeartManager heartManager) {
        this.plugin = plugin;
        this.heartManager = heartManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("healthsteal.admin")) {
            sender.sendMessage(ChatColor.RED + "У вас нет прав на эту команду!");
            return true;
        }
        
        // Lower-casing makes "GET" match "get". With no arguments the help list is shown instead
        // of an error.
        String subcommand = args.length == 0 ? "help" : args[0].toLowerCase();
        switch (subcommand) {
            case "help":
                sender.sendMessage(ChatColor.GOLD + "Команды HealthSteal:");
                for (Map.Entry<String, String> entry : SUBCOMMANDS.entrySet()) {
                    // Uses the label the sender typed, so an alias shows up in the help as typed.
                    sender.sendMessage(ChatColor.YELLOW + "/" + label + " " + entry.getKey() + entry.getValue());
                }
                break;
                
            case "get":
            case "set":
            case "add":
            case "remove":
                changeHearts(sender, label, subcommand, args);
                break;
                
            case "top":
                sendTop(sender);
                break;
                
            case "resetall":
                heartManager.clearAllData();
                // Online players get starting-hearts again, since clearAllData only drops the
                // stored counts.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    heartManager.initializePlayer(player);
                    heartManager.updatePlayerTab(player);
                }
                sender.sendMessage(ChatColor.GREEN + "Сердца всех игроков сброшены");
                break;
                
            case "reload":
                plugin.reloadConfig();
                heartManager.loadData();
                sender.sendMessage(ChatColor.GREEN + "Конфигурация и данные игроков перезагружены");
                break;
                
            default:
                // args[0] exists here because empty args already became "help". The sender's own
                // spelling is echoed back, not the lower-cased one.
                sender.sendMessage(ChatColor.RED + "Неизвестная подкоманда: " + args[0]
                        + ". Список команд: /" + label + " help");
                break;
        }
        return true;
    }
    
    /**
     * Подкоманды get, set, add и remove
     */
    private void changeHearts(CommandSender sender, String label, String subcommand, String[] args) {
        // get needs two arguments counting the subcommand (the player), and the others need three
        // (player and amount). For example "set Bob" has only two, so it gets the usage line built
        // from SUBCOMMANDS.
        boolean needsAmount = !subcommand.equals("get");
        if (args.length < (needsAmount ? 3 : 2)) {
            sender.sendMessage(ChatColor.RED + "Использование: /" + label + " " + subcommand
                    + SUBCOMMANDS.get(subcommand));
            return;
        }
        
        // Only online players are found, and only by their full name.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Игрок " + args[1] + " не найден!");
            return;
        }
        
        if (needsAmount) {
            int amount;
            try {
                // Negative numbers parse as well. Non-integers such as "x" and values beyond int
                // range throw NumberFormatException and are refused.
                amount = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Количество должно быть целым числом: " + args[2]);
                return;
            }
            
            // HeartManager ограничивает результат минимумом и максимумом
            switch (subcommand) {
                case "set":
                    heartManager.setHearts(target, amount);
                    break;
                case "add":
                    heartManager.addHearts(target, amount);
                    break;
                // Only remove reaches this branch, since get never enters the amount block.
                default:
                    heartManager.removeHearts(target, amount);
                    break;
            }
        }
        
        // The count is read after any change, so get and the three changers share one reply. For
        // example, add 3 on 10 hearts shows 13/20 when the maximum is 20.
        sender.sendMessage(ChatColor.GREEN + "У игрока " + target.getName() + " " + ChatColor.RED
                + heartManager.getHearts(target) + "/" + heartManager.getMaxHearts() + "❤");
    }
    
    /**
     * Подкоманда top: десять игроков с наибольшим числом сердец
     */
    private void sendTop(CommandSender sender) {
        // The entries are copied into a new list, and only that list is sorted. Reversing
        // comparingByValue puts the most hearts first, and players with equal counts keep the
        // order the map gave them.
        List<Map.Entry<UUID, Integer>> entries = new ArrayList<>(heartManager.getAllPlayerHearts().entrySet());
        entries.sort(Map.Entry.<UUID, Integer>comparingByValue().reversed());
        
        sender.sendMessage(ChatColor.GOLD + "Топ игроков по сердцам:");
        // Math.min caps the output at ten rows and also covers fewer stored players. With none
        // stored, only the heading is sent.
        for (int i = 0; i < Math.min(10, entries.size()); i++) {
            UUID uuid = entries.get(i).getKey();
            // A player never seen by the server has no name, so the UUID is shown instead.
            String name = Bukkit.getOfflinePlayer(uuid).getName();
            sender.sendMessage(ChatColor.YELLOW + String.valueOf(i + 1) + ". " + ChatColor.WHITE
                    + (name != null ? name : uuid.toString()) + " " + ChatColor.RED + entries.get(i).getValue() + "❤");
        }
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returns an empty list rather than null when nothing matches, so the server offers no
        // suggestions instead of its default ones.
        List<String> completions = new ArrayList<>();
        // Subcommands are offered only to admins, matched by prefix after lower-casing, so "S"
        // gives set.
        if (args.length == 1 && sender.hasPermission("healthsteal.admin")) {
            for (String subcommand : SUBCOMMANDS.keySet()) {
                if (subcommand.startsWith(args[0].toLowerCase())) {
                    completions.add(subcommand);
                }
            }
        } else if (args.length == 2 && !SUBCOMMANDS.getOrDefault(args[0].toLowerCase(), "").isEmpty()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Name matching here is case-sensitive, unlike the subcommand match above.
                if (player.getName().startsWith(args[1])) {
                    completions.add(player.getName());
                }
            }
        }
        return completions;
    }
}
