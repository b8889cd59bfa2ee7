package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Заглушка Bukkit API (stand-in): возрождение игрока.
 */
public class PlayerRespawnEvent extends PlayerEvent {

    public PlayerRespawnEvent(Player player) {
        super(player);
    }
}
