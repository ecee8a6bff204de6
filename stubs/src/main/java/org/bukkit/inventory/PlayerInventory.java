// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.inventory;

import org.bukkit.Material;

import net.kyori.adventure.text.Component;

/** 36 slots; the main hand holds slot 0. */
public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, Component.text("Inventory"));
    }

    /**
     * Bukkit's main hand follows the selected hotbar slot instead.
     */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
