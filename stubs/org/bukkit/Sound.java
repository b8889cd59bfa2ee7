package org.bukkit;

/**
 * Заглушка Bukkit API (stand-in): только звуки, которые называют код плагина и config.yml.
 */
public enum Sound {
    ITEM_TOTEM_USE, ENTITY_PLAYER_LEVELUP, ENTITY_PLAYER_HURT, ENTITY_WITHER_DEATH
}
