// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInEntity;

import net.kyori.adventure.text.Component;

/**
 * A flat world: stone below y 64, air from y 64 up, other blocks as set. Each chest block keeps
 * its own inventory.
 */
public class World {
    public enum Environment {
        NORMAL, NETHER, THE_END
    }

    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, Inventory> chests = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        if (type != Material.CHEST) {
            chests.remove(List.of(x, y, z));
        }
    }

    public Inventory getChestInventory(int x, int y, int z) {
        return chests.computeIfAbsent(List.of(x, y, z), k -> new Inventory(27, Component.text("Chest")));
    }

    /**
     * Players are never in this list; only getNearbyEntities adds them. Bukkit's getEntities
     * includes players.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    /** Entities (players included) inside the box of half-sizes dx, dy, dz around the location. */
    public Collection<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(Bukkit.getServer().getOnlinePlayers());
        List<Entity> near = new ArrayList<>();
        for (Entity entity : all) {
            Location l = entity.getLocation();
            if (l.getWorld() == this && Math.abs(l.getX() - location.getX()) <= dx
                    && Math.abs(l.getY() - location.getY()) <= dy && Math.abs(l.getZ() - location.getZ()) <= dz) {
                near.add(entity);
            }
        }
        return near;
    }

    /** The item lies on the ground there as an entity of its own; the host prints the drop. */
    public Entity dropItemNaturally(Location location, ItemStack item) {
        Entity dropped = new StandInEntity.Dropped(location, item.clone());
        entities.add(dropped);
        Bukkit.getServer().print("[" + name + "] " + item + " dropped at " + location.getX() + " " + location.getY()
                + " " + location.getZ());
        return dropped;
    }

    /** No renderer here: particles are not drawn. */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }
}
