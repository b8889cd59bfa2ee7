/*
 * Plays config-driven effects when a player gains or loses hearts: gaining may add a totem sound,
 * an animated heart outline and a burst, and both gaining and losing spawn particle rings; losing
 * also deals a zero-damage hit. The animated effects compute positions on an async task that
 * sleeps between points, handing each particle spawn back to the main thread with runTask so they
 * appear one after another. Particle names from the config are resolved with Particle.valueOf, and
 * an unknown name is logged instead of spawned.
 */
package dev.lanrilio.healthsteal.util;

import dev.lanrilio.healthsteal.HealthSteal;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class AnimationUtil {
    
    private final HealthSteal plugin;
    
    public AnimationUtil(HealthSteal plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Both the global switch and the gain switch must be on. Only a type of TOTEM (in any case)
     * adds the totem effect, while the ring particles have their own switch and still play for
     * other types.
     */
    public void playHeartGainAnimation(Player player) {
        if (!plugin.getConfig().getBoolean("animations.enabled", true)) {
            return;
        }
        
        if (!plugin.getConfig().getBoolean("animations.on-heart-gain.enabled", true)) {
            return;
        }
        
        String animationType = plugin.getConfig().getString("animations.on-heart-gain.type", "TOTEM");
        
        if (animationType.equalsIgnoreCase("TOTEM")) {
            playTotemAnimation(player);
        }
        
        if (plugin.getConfig().getBoolean("animations.on-heart-gain.particles.enabled", true)) {
            String particleType = plugin.getConfig().getString("animations.on-heart-gain.particles.type", "HEART");
            int amount = plugin.getConfig().getInt("animations.on-heart-gain.particles.amount", 30);
            spawnParticles(player, particleType, amount);
        }
    }
    
    /**
     * Spawns up to two particle rings, each with its own switch, type and count, then queues the
     * zero-damage hit.
     */
    public void playHeartLossAnimation(Player player) {
        if (!plugin.getConfig().getBoolean("animations.enabled", true)) {
            return;
        }
        
        if (!plugin.getConfig().getBoolean("animations.on-heart-loss.enabled", true)) {
            return;
        }
        
        if (plugin.getConfig().getBoolean("animations.on-heart-loss.particles.enabled", true)) {
            String particleType = plugin.getConfig().getString("animations.on-heart-loss.particles.type", "DAMAGE_INDICATOR");
            int amount = plugin.getConfig().getInt("animations.on-heart-loss.particles.amount", 20);
            spawnParticles(player, particleType, amount);
        }
        
        if (plugin.getConfig().getBoolean("animations.on-heart-loss.extra-particles.enabled", true)) {
            String extraParticleType = plugin.getConfig().getString("animations.on-heart-loss.extra-particles.type", "SMOKE_NORMAL");
            int extraAmount = plugin.getConfig().getInt("animations.on-heart-loss.extra-particles.amount", 15);
            spawnParticles(player, extraParticleType, extraAmount);
        }
        
        // The zero-damage hit runs as a scheduled main-thread task rather than directly inside
        // this method.
        Bukkit.getScheduler().runTask(plugin, () -> {
            player.damage(0);
        });
    }
    
    /**
     * The location and world are captured on the calling thread before the async task starts, so
     * the outline and the final burst use the position from the moment the animation began, even
     * if the player moves.
     */
    private void playTotemAnimation(Player player) {
        Location loc = player.getLocation().add(0, 1, 0);
        World world = player.getWorld();
        
        player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.2f);
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // drawHeartShape blocks this async thread for about one second (50 points, 20 ms
            // apart), so the closing totem and heart burst is queued only after every outline
            // point has been queued.
            drawHeartShape(loc, world);
            
            Bukkit.getScheduler().runTask(plugin, () -> {
                world.spawnParticle(Particle.TOTEM, loc, 50, 0.5, 0.5, 0.5, 0.1);
                world.spawnParticle(Particle.HEART, loc, 20, 0.3, 0.3, 0.3, 0);
            });
        });
    }
    
    /**
     * Traces a parametric heart curve in 50 steps; with scale 0.15 it spans about 2.4 blocks to
     * each side, from 0.75 above the center at t=0 to 2.55 below it at t=π. It must run off the
     * main thread because of the sleeps, and each spawn is handed back through runTask.
     */
    private void drawHeartShape(Location center, World world) {
        int points = 50;
        double scale = 0.15;
        
        for (int i = 0; i < points; i++) {
            double t = 2 * Math.PI * i / points;
            double x = 16 * Math.pow(Math.sin(t), 3) * scale;
            double y = (13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t)) * scale;
            
            // The yaw comes from the location captured on the main thread, so the shape keeps the
            // facing the player had when it began. Adding 90° puts the heart's width across it.
            double yaw = Math.toRadians(center.getYaw() + 90);
            // The curve's x is laid along the horizontal direction given by the yaw while y stays
            // vertical, so the heart stands upright.
            double rotatedX = x * Math.cos(yaw);
            double rotatedZ = x * Math.sin(yaw);
            
            Location particleLoc = center.clone().add(rotatedX, y, rotatedZ);
            
            Bukkit.getScheduler().runTask(plugin, () -> {
                world.spawnParticle(Particle.HEART, particleLoc, 1, 0, 0, 0, 0);
                world.spawnParticle(Particle.VILLAGER_HAPPY, particleLoc, 1, 0, 0, 0, 0);
            });
            
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the outline early; points already queued still appear.
                break;
            }
        }
    }
    
    /**
     * Spreads amount particles evenly around a 0.5-block ring one block above the feet, each at a
     * random height offset in [-1, 1), one every 10 ms. For example, 30 particles are 12° apart
     * and take about 0.3 s. A zero or negative amount spawns nothing.
     */
    private void spawnParticles(Player player, String particleType, int amount) {
        try {
            Particle particle = Particle.valueOf(particleType);
            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                for (int i = 0; i < amount; i++) {
                    double angle = (2 * Math.PI * i / amount);
                    double x = Math.cos(angle) * 0.5;
                    double z = Math.sin(angle) * 0.5;
                    double y = Math.random() * 2 - 1;
                    
                    // Each point clones loc, because Location.add changes the object it is called
                    // on and would otherwise shift the shared base.
                    Location particleLoc = loc.clone().add(x, y, z);
                    
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        world.spawnParticle(particle, particleLoc, 1, 0, 0, 0, 0);
                    });
                    
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Неверный тип частиц: " + particleType);
        }
    }
    
    /**
     * Spawns every particle in one synchronous call with 0.5 spread on each axis and speed 0.1; no
     * config is read.
     */
    public void spawnParticleBurst(Player player, String particleType, int amount) {
        try {
            Particle particle = Particle.valueOf(particleType);
            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            
            world.spawnParticle(particle, loc, amount, 0.5, 0.5, 0.5, 0.1);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Неверный тип частиц: " + particleType);
        }
    }
    
    /**
     * Places points particles evenly on a horizontal circle half a block above the feet,
     * synchronously; for example, 8 points at radius 1 are 45° apart, starting 1 block along +x.
     */
    public void spawnParticleCircle(Player player, String particleType, int points, double radius) {
        try {
            Particle particle = Particle.valueOf(particleType);
            Location loc = player.getLocation().add(0, 0.5, 0);
            World world = player.getWorld();
            
            for (int i = 0; i < points; i++) {
                double angle = 2 * Math.PI * i / points;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                
                Location particleLoc = loc.clone().add(x, 0, z);
                world.spawnParticle(particle, particleLoc, 1, 0, 0, 0, 0);
            }
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Неверный тип частиц: " + particleType);
        }
    }
}
