/*
 * Hosts exactly one plugin, kept in a single field, and one player map that keeps players after
 * they quit, so each name maps to one Player for the whole run.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server running Bukkit, not the real server: it loads the plugin that
 * plugin.yml on the classpath names, ticks 20 times a second and reads console lines. A line is
 * either a stand-in for a player's game client (join, quit, kill, respawn, as, perm, gamemode,
 * world, info, tab, wait, stop) or a server command as typed at a server console.
 */
public class StandInServer implements CommandSender {

    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final BanList banList = new BanList();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final JavaPlugin plugin;
    private long waitUntil;

    /**
     * Создаёт плагин из plugin.yml и включает его; папка данных - pluginsFolder/имя плагина.
     */
    public StandInServer(File pluginsFolder) throws ReflectiveOperationException {
        Bukkit.setServer(this);
        PluginDescriptionFile description =
                new PluginDescriptionFile(StandInServer.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File("target/server/plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            try {
                server.scheduler.tick();
                while (server.scheduler.getCurrentTick() >= server.waitUntil && !lines.isEmpty()) {
                    if (!server.handle(lines.poll())) {
                        return;
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
            // The fixed 50 ms sleep comes after the tick's work, so a slow tick stretches the
            // interval beyond 50 ms.
            Thread.sleep(50);
        }
    }

    /**
     * Выполняет строку консоли; false после stop.
     */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> quit(player(words[1]));
            case "kill" -> {
                Player victim = player(words[2]);
                victim.killer = player(words[1]);
                // Health drops to zero with no damage event, and only the death event fires.
                victim.setHealth(0);
                pluginManager.callEvent(new PlayerDeathEvent(victim));
            }
            case "respawn" -> {
                Player player = player(words[1]);
                // A respawned player is a new entity with the default maximum health.
                player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20);
                player.setHealth(20);
                pluginManager.callEvent(new PlayerRespawnEvent(player));
            }
            case "as" -> dispatchCommand(player(words[1]), line.trim().split(" +", 3)[2]);
            case "perm" -> player(words[1]).permissions.put(words[2], true);
            case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
            case "world" -> player(words[1]).world = getWorld(words[2]);
            case "info" -> {
                Player player = player(words[1]);
                System.out.println(player.getName() + ": health " + player.getHealth() + ", max health "
                        + player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() + ", list name "
                        + player.getPlayerListName() + ", " + player.getGameMode() + ", world "
                        + player.getWorld().getName() + ", online " + player.isOnline() + ", last sound "
                        + player.lastSound);
            }
            case "tab" -> {
                String[] typed = line.stripLeading().substring(4).split(" ", -1);
                PluginCommand command = plugin.getCommand(typed[0]);
                System.out.println(command == null ? List.of()
                        : command.tabComplete(this, typed[0], Arrays.copyOfRange(typed, 1, typed.length)));
            }
            case "wait" -> waitUntil = scheduler.getCurrentTick() + Long.parseLong(words[1]);
            case "stop" -> {
                stop();
                return false;
            }
            default -> dispatchCommand(this, line.trim());
        }
        return true;
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    /**
     * Вход игрока; забаненному отказано с причиной бана, тогда null.
     */
    public Player join(String name, boolean op) {
        BanList.Ban ban = banList.getBan(name);
        if (ban != null) {
            System.out.println(name + " cannot join: " + ban.reason());
            return null;
        }
        // A rejoining player gets back the same object with its health, messages and permissions,
        // where Bukkit makes a new player at each login; op is only ever added here.
        Player player = players.computeIfAbsent(name, key -> new Player(key, getWorld("world")));
        player.op |= op;
        player.online = true;
        System.out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        // The player stays in the map, offline, so a later join reuses it.
        player.online = false;
        System.out.println(player.getName() + " left the game");
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    /**
     * Выключает плагин (его onDisable сохраняет данные).
     */
    public void stop() {
        plugin.onDisable();
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        // The label is matched lowercased and without aliases, while Bukkit's command map also
        // resolves aliases.
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BanList getBanList() {
        return banList;
    }

    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public void broadcastMessage(String message) {
        sendMessage(message);
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return () -> null;
    }

    /**
     * default права из plugin.yml; для необъявленного права - "op".
     */
    public String getPermissionDefault(String node) {
        Map<String, Object> permission = plugin.getDescription().getPermissions().get(node);
        return permission == null ? "op" : String.valueOf(permission.get("default"));
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
