package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Заглушка Bukkit API (stand-in): выход игрока.
 */
public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
