// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Inventory inventory;

    public Chest(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
