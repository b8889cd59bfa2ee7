package org.bukkit.attribute;

/**
 * Заглушка Bukkit API (stand-in): атрибуты сущностей.
 */
public enum Attribute {
    GENERIC_MAX_HEALTH
}
