// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockState getState() {
        // Only chests get a state subclass here; on Paper, other tile blocks such as signs have
        // their own state types.
        return getType() == Material.CHEST ? new Chest(world.getChestInventory(x, y, z)) : new BlockState();
    }
}
