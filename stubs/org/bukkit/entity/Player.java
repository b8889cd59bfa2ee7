package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;

/**
 * Заглушка Bukkit API (stand-in): игрок на сервере-заглушке. Открытые поля - состояние, которое
 * задаёт консоль сервера вместо игрового клиента.
 */
public class Player implements CommandSender, OfflinePlayer {

    private final String name;
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private double health = 20;
    private GameMode gameMode = GameMode.SURVIVAL;
    private String playerListName;

    public World world;
    public Player killer;
    public boolean online;
    public boolean op;
    public Sound lastSound;
    public final List<String> messages = new ArrayList<>();
    public final Map<String, Boolean> permissions = new HashMap<>();

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
        this.playerListName = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * UUID как у сервера в offline-режиме: выводится из имени, поэтому не меняется между входами.
     */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Player getKiller() {
        return killer;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        // Always a fixed location, whatever the player has done.
        return new Location(0, 64, 0, 0);
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Право, выданное консолью, иначе default из plugin.yml; необъявленное - только для операторов.
     */
    @Override
    public boolean hasPermission(String node) {
        Boolean granted = permissions.get(node);
        if (granted != null) {
            return granted;
        }
        switch (Bukkit.getServer().getPermissionDefault(node)) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
                return !op;
            default:
                return op;
        }
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        lastSound = sound;
    }

    public void kickPlayer(String reason) {
        System.out.println(name + " kicked: " + reason);
        Bukkit.getServer().quit(this);
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // The argument is ignored, so every attribute gives the same max-health instance.
        return maxHealth;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // There is no range check here, unlike Bukkit, which throws outside zero to max health.
        this.health = health;
    }

    public void damage(double amount) {
        // Health is only lowered, floored at zero, and no damage or death event fires.
        health = Math.max(0, health - amount);
    }
}
