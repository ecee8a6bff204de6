// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    /**
     * Every item stacks to 64 here, whereas Paper caps each stack at its material's own limit,
     * such as 16 for ender pearls or 1 for tools.
     */
    private static final int MAX_STACK = 64;

    private final ItemStack[] contents;
    private final Component title;

    public Inventory(int size, Component title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    public Component getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /** Fills matching stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                ItemStack here = contents[slot];
                if (here != null && here.isSimilar(items[i]) && here.getAmount() < MAX_STACK) {
                    int moved = Math.min(left, MAX_STACK - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (contents[slot] == null) {
                    int moved = Math.min(left, MAX_STACK);
                    contents[slot] = items[i].clone();
                    contents[slot].setAmount(moved);
                    left -= moved;
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
