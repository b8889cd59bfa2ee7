package org.bukkit;

/**
 * Заглушка Bukkit API (stand-in): только частицы, которые называют код плагина и config.yml.
 */
public enum Particle {
    TOTEM, HEART, VILLAGER_HAPPY, DAMAGE_INDICATOR, SMOKE_NORMAL
}
