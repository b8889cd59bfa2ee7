package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Заглушка Bukkit API (stand-in): мир; вместо рендерера считает созданные частицы каждого типа.
 */
public class World {

    private final String name;
    private final Map<Particle, Integer> particles = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Tallies counts per type; Bukkit instead shows the particles to players.
        particles.merge(particle, count, Integer::sum);
    }

    public int getParticleCount(Particle particle) {
        return particles.getOrDefault(particle, 0);
    }
}
