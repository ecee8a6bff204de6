// Stand-in for the Paper server: part of the console host that plays the server for the plugins.
package org.bukkit.standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Monster;
import org.bukkit.inventory.ItemStack;

/** An entity standing where it was put: item frames, hostile mobs and dropped items. */
public class StandInEntity implements Entity {
    private final UUID id = UUID.randomUUID();
    private final Location location;

    public StandInEntity(Location location) {
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    public static class Frame extends StandInEntity implements ItemFrame {
        public Frame(Location location) {
            super(location);
        }
    }

    public static class Mob extends StandInEntity implements Monster {
        public Mob(Location location) {
            super(location);
        }
    }

    /**
     * Unlike a dropped item on Paper, this is not an Item, so instanceof Item fails.
     */
    public static class Dropped extends StandInEntity {
        private final ItemStack item;

        public Dropped(Location location, ItemStack item) {
            super(location);
            this.item = item;
        }

        public ItemStack getItemStack() {
            return item;
        }
    }
}
