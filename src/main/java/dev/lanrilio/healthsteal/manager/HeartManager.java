/*
 * Keeps each player's heart count in an in-memory map keyed by UUID and mirrors it to
 * playerdata.yml in the plugin's data folder, which the constructor creates if needed and then
 * loads. Heart changes go through setHearts, which clamps the value, stores it, turns it into the
 * max-health attribute (two health points per heart), rewrites the tab-list name, and may save the
 * file. Limits, the starting value and display options are read from the plugin config on every
 * call, so a reloaded config applies to the next call.
 */
package dev.lanrilio.healthsteal.manager;

import dev.lanrilio.healthsteal.HealthSteal;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class HeartManager {
    
    private final HealthSteal plugin;
    /**
     * Heart counts by player UUID; this map is what every getter reads, and it reaches dataConfig
     * and the file only through saveData.
     */
    private final Map<UUID, Integer> playerHearts;
    private File dataFile;
    private FileConfiguration dataConfig;
    
    public HeartManager(HealthSteal plugin) {
        this.plugin = plugin;
        this.playerHearts = new HashMap<>();
        setupDataFile();
        loadData();
    }
    
    /**
     * Creates an empty playerdata.yml when it is missing and then parses it; if creating the file
     * fails, the error is only logged and construction continues.
     */
    private void setupDataFile() {
        dataFile = new File(plugin.getDataFolder(), "playerdata.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Не удалось создать файл playerdata.yml!");
                e.printStackTrace();
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }
    
    /**
     * Rebuilds the map from the children of the players section, reading each key as a UUID. A key
     * that is not a valid UUID makes UUID.fromString throw out of this method, and a missing
     * hearts entry reads as 0.
     */
    public void loadData() {
        playerHearts.clear();
        if (dataConfig.contains("players")) {
            for (String uuidString : dataConfig.getConfigurationSection("players").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidString);
                int hearts = dataConfig.getInt("players." + uuidString + ".hearts");
                playerHearts.put(uuid, hearts);
            }
        }
        plugin.getLogger().info("Загружено данных о " + playerHearts.size() + " игроках");
    }
    
    /**
     * Copies every map entry into the configuration before writing, so the file takes the
     * in-memory values; player sections that exist in the configuration but not in the map are
     * left as they are.
     */
    public void saveData() {
        for (Map.Entry<UUID, Integer> entry : playerHearts.entrySet()) {
            String uuidString = entry.getKey().toString();
            dataConfig.set("players." + uuidString + ".hearts", entry.getValue());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Не удалось сохранить playerdata.yml!");
            e.printStackTrace();
        }
    }
    
    public int getHearts(Player player) {
        // Unknown players report the configured starting hearts without being stored, so addHearts
        // and removeHearts on them count from that value.
        return playerHearts.getOrDefault(player.getUniqueId(), getStartingHearts());
    }
    
    /**
     * Central write path: the value is clamped, stored, applied to max health and to the tab name,
     * then written to disk whenever save-on-quit is true (its default).
     */
    public void setHearts(Player player, int hearts) {
        int min = plugin.getConfig().getInt("minimum-hearts", 1);
        int max = plugin.getConfig().getInt("maximum-hearts", 20);
        
        // With the default limits 1 and 20, a request of 25 becomes 20 and -3 becomes 1.
        hearts = Math.max(min, Math.min(max, hearts));
        
        playerHearts.put(player.getUniqueId(), hearts);
        updatePlayerHealth(player, hearts);
        updatePlayerTab(player);
        
        if (plugin.getConfig().getBoolean("save-on-quit", true)) {
            saveData();
        }
    }
    
    public void addHearts(Player player, int amount) {
        int currentHearts = getHearts(player);
        setHearts(player, currentHearts + amount);
    }
    
    public void removeHearts(Player player, int amount) {
        int currentHearts = getHearts(player);
        setHearts(player, currentHearts - amount);
    }
    
    /**
     * Sets the max-health base value to two health points per heart, e.g. 10 hearts gives 20.0.
     * Current health above the new maximum is lowered to it; a player without the attribute is
     * left unchanged.
     */
    public void updatePlayerHealth(Player player, int hearts) {
        AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (attribute != null) {
            double maxHealth = hearts * 2.0; 
            attribute.setBaseValue(maxHealth);
            
            if (player.getHealth() > maxHealth) {
                player.setHealth(maxHealth);
            }
        }
    }
    
    /**
     * New UUIDs get the starting value stored in memory only (not saved here), while known ones
     * have their stored count applied; neither branch updates the tab name.
     */
    public void initializePlayer(Player player) {
        if (!playerHearts.containsKey(player.getUniqueId())) {
            int startingHearts = getStartingHearts();
            playerHearts.put(player.getUniqueId(), startingHearts);
            updatePlayerHealth(player, startingHearts);
            
            if (plugin.getConfig().getBoolean("debug-mode", false)) {
                plugin.getLogger().info("Инициализирован новый игрок: " + player.getName() + 
                                      " с " + startingHearts + " сердцами");
            }
        } else {
            updatePlayerHealth(player, getHearts(player));
        }
    }
    
    public int getStartingHearts() {
        return plugin.getConfig().getInt("starting-hearts", 10);
    }
    
    public int getMaxHearts() {
        return plugin.getConfig().getInt("maximum-hearts", 20);
    }
    
    public int getMinHearts() {
        return plugin.getConfig().getInt("minimum-hearts", 1);
    }
    
    public boolean isAtMaxHearts(Player player) {
        return getHearts(player) >= getMaxHearts();
    }
    
    public boolean isAtMinHearts(Player player) {
        return getHearts(player) <= getMinHearts();
    }
    
    /**
     * The players section is removed first; because the map is emptied as well, saveData writes
     * nothing back and the file ends up with no player data.
     */
    public void clearAllData() {
        playerHearts.clear();
        dataConfig.set("players", null);
        saveData();
    }
    
    /**
     * Returns a copy, so callers cannot change stored counts through it.
     */
    public Map<UUID, Integer> getAllPlayerHearts() {
        return new HashMap<>(playerHearts);
    }
    
    public void updatePlayerTab(Player player) {
        if (!plugin.getConfig().getBoolean("show-hearts-in-tab", true)) {
            return;
        }
        
        // With 7 hearts the default format becomes "&c7❤ &f" followed by the player's name, and
        // the '&' codes are then converted into color codes.
        String format = plugin.getConfig().getString("tab-format", "&c{hearts}❤ &f{player}");
        int hearts = getHearts(player);
        
        String displayName = format
            .replace("{hearts}", String.valueOf(hearts))
            .replace("{player}", player.getName());
        
        displayName = ChatColor.translateAlternateColorCodes('&', displayName);
        
        player.setPlayerListName(displayName);
    }
}
