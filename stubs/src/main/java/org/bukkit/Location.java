// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distance(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between worlds");
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z
                && l.yaw == yaw && l.pitch == pitch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Gives only the world name and coordinates, such as "world 0.5 64.0 0.5", unlike Bukkit's
        // Location{world=...} form, which also includes pitch and yaw.
        return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z;
    }
}
