package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Заглушка Bukkit API (stand-in): список банов сервера по имени.
 */
public class BanList {

    public enum Type {
        NAME
    }

    /** Бан: причина и срок (null - навсегда) */
    public record Ban(String reason, Date expires) {
    }

    private final Map<String, Ban> bans = new HashMap<>();

    /**
     * source is dropped here, while Bukkit keeps it on the entry.
     */
    public void addBan(String target, String reason, Date expires, String source) {
        bans.put(target, new Ban(reason, expires));
    }

    /**
     * Действующий бан игрока или null, если бана нет или его срок истёк.
     */
    public Ban getBan(String target) {
        Ban ban = bans.get(target);
        return ban == null || ban.expires() != null && ban.expires().before(new Date()) ? null : ban;
    }
}
