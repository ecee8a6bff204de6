// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy: changes reach the item only through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        // Air still gets an empty meta here, whereas Bukkit gives null for air; only written books
        // get a typed meta here.
        return type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (hasItemMeta() ? " " + meta : "");
    }
}
