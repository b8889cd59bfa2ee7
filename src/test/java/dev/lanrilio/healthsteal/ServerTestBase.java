/*
 * Base for plugin tests. Before each test a fresh StandInServer starts in a temporary plugins
 * folder, and the helpers reach its plugin config, its HeartManager, its command line and its
 * scheduler.
 */
package dev.lanrilio.healthsteal;

import dev.lanrilio.healthsteal.manager.HeartManager;

import java.io.File;

import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Плагин, включённый сервером-заглушкой, как его включает сервер
 */
public abstract class ServerTestBase {
    
    @TempDir
    protected File pluginsFolder;
    protected StandInServer server;
    
    @BeforeEach
    void startServer() throws ReflectiveOperationException {
        server = new StandInServer(pluginsFolder);
    }
    
    protected FileConfiguration config() {
        return server.getPlugin().getConfig();
    }
    
    protected HeartManager heartManager() {
        return ((HealthSteal) server.getPlugin()).getHeartManager();
    }
    
    protected void type(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
    }
    
    protected void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }
    
    protected static String last(Player player) {
        // Throws if the player has received no messages yet.
        return player.messages.get(player.messages.size() - 1);
    }
    
    protected static double maxHealth(Player player) {
        return player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
    }
    
    protected File dataFile(String name) {
        return new File(pluginsFolder, "HealthSteal/" + name);
    }
    
    protected String stored(Player player) {
        // Reads the file from disk on every call, so it shows only what the plugin has saved. It
        // gives null when nothing is stored under the player's UUID.
        return YamlConfiguration.loadConfiguration(dataFile("playerdata.yml"))
                .getString("players." + player.getUniqueId() + ".hearts", null);
    }
}
