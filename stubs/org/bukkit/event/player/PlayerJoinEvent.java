package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Заглушка Bukkit API (stand-in): вход игрока.
 */
public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
