package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/**
 * Заглушка Bukkit API (stand-in, не настоящий Bukkit): статический доступ к запущенному серверу-заглушке.
 */
public final class Bukkit {

    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Overwrites any earlier server; Bukkit throws once one is set.
     */
    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static StandInServer getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }

    /**
     * Ignores type; Bukkit keeps a list per type.
     */
    public static BanList getBanList(BanList.Type type) {
        return server.getBanList();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid);
    }
}
