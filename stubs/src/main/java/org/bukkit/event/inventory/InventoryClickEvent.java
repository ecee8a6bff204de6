// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int rawSlot) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /** The screen's own inventory (the top one). */
    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }
}
