package org.bukkit;

/**
 * Заглушка Bukkit API (stand-in): точка в мире; add меняет и возвращает эту же точку.
 */
public class Location {

    private double x;
    private double y;
    private double z;
    private final float yaw;

    public Location(double x, double y, double z, float yaw) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(x, y, z, yaw);
    }

    public float getYaw() {
        return yaw;
    }
}
