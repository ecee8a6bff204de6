/*
 * Checks the slot shop's pricing, caps and case-insensitive names, both directly on the managers
 * and through shop clicks. Costs are read after each bought slot to show the multiplier, and a
 * huge balance makes sure only the caps can refuse a purchase.
 */
package com.norrivex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules the slot shop rests on: costs that grow with each slot, the caps, lower-case names. */
class SlotRulesTest extends PluginTestBase {

    @Test
    void eachBoughtSlotMultipliesTheNextCost() throws Exception {
        start();
        UUID alice = player("Alice").getUniqueId();
        // With no slot bought, the home price is the base of 2000, and each bought slot multiplies
        // it by 5: 10000, then 50000.
        assertEquals(2000, plugin.getHomeManager().getNextHomeCost(alice));
        plugin.getHomeManager().addHomeSlot(alice);
        assertEquals(10000, plugin.getHomeManager().getNextHomeCost(alice));
        plugin.getHomeManager().addHomeSlot(alice);
        assertEquals(50000, plugin.getHomeManager().getNextHomeCost(alice));
        plugin.getWarpManager().addWarpSlot(alice);
        // The warp price grows on the warp count alone: one bought warp slot gives 40000 × 5 =
        // 200000, whatever homes were bought.
        assertEquals(200000, plugin.getWarpManager().getNextWarpCost(alice));
    }

    @Test
    void noSlotIsSoldPastTheCap() throws Exception {
        start("starting-balance: 1000000000.0", "max-homes: 2", "max-warps: 1");
        UUID alice = player("Alice").getUniqueId();
        run("Alice /shop", "click Alice 11");
        // With max-homes set to 2, the default home plus one bought slot reaches the cap.
        assertFalse(plugin.getHomeManager().canPurchaseMoreHomes(alice));
        run("Alice /shop", "click Alice 11", "Alice /shop", "click Alice 15");
        // The cap refuses the second home click, while the warp click buys the only warp slot
        // allowed.
        assertSaw("Alice", "You've reached the maximum number of home slots!");
        assertFalse(plugin.getWarpManager().canPurchaseMoreWarps(alice));
        // Called directly, the shop refuses as well and tells the player.
        assertFalse(plugin.getShopManager().buyHomeSlot(player("Alice")));
        assertSaw("Alice", "You have reached the maximum number of homes!");
        assertEquals(2, plugin.getHomeManager().getMaxHomes(alice));
        // Only 2000 and 40000 were taken, so no refused purchase charged anything.
        assertEquals(1000000000.0 - 2000 - 40000, plugin.getEconomyManager().getBalance(player("Alice")));
    }

    @Test
    void homeAndWarpNamesIgnoreCase() throws Exception {
        start();
        UUID alice = player("Alice").getUniqueId();
        run("Alice /sethome Base", "Alice /sethome BASE");
        // The second /sethome updates the same home, and the message echoes the name as typed.
        assertSaw("Alice", "Home 'BASE' updated!");
        assertTrue(plugin.getHomeManager().hasHome(alice, "base"));
        // Set directly, which goes round the warp limit, so that only name handling is checked.
        plugin.getWarpManager().setWarp("Spawn", player("Alice").getLocation(), alice);
        assertTrue(plugin.getWarpManager().hasWarp("SPAWN"));
        assertEquals(1, plugin.getWarpManager().getWarpCount());
    }
}
