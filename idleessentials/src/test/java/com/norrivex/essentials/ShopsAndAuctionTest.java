/*
 * Runs physical chest shops and the auction house through player actions in the console host and
 * checks balances, stock, inventories and items dropped on the ground. A full inventory shows that
 * bought or returned items fall to the ground instead of being lost. Restarts check that shops,
 * listings and returns of expired items are kept on disk.
 */
package com.norrivex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.StandInEntity;
import org.junit.jupiter.api.Test;

/** Physical shops and the auction house, typed as players type them in the console host. */
class ShopsAndAuctionTest extends PluginTestBase {

    private double balance(String name) {
        return plugin.getEconomyManager().getBalance(player(name));
    }

    /** Fills every slot of the player's inventory with stone. */
    private void fill(String name) {
        // 36 × 64 stone makes one full stack for each of the 36 main inventory slots.
        player(name).getInventory().addItem(new ItemStack(Material.STONE, 36 * 64));
    }

    /** The items lying on the ground in the overworld. */
    private List<String> dropped() {
        // Only dropped items count, so an empty list means nothing fell to the ground.
        return host.getServer().getWorld("world").getEntities().stream().filter(e -> e instanceof StandInEntity.Dropped)
                .map(e -> ((StandInEntity.Dropped) e).getItemStack().toString()).toList();
    }

    private int stock() {
        // The shop is looked up by the location the frame was placed on, 10 64 10.
        return plugin.getPhysicalShopManager().getShop(new Location(host.getServer().getWorld("world"), 10, 64, 10)).getStock();
    }

    @Test
    void physicalShopIsBuiltSetUpSoldFromAndKeptOverARestart() throws Exception {
        start("starting-balance: 1000.0");
        // A frame placed by a player holding an item creates the shop. The setup price must be a
        // number, and a player with no shop within 5 blocks cannot set one up.
        run("block 10 65 10 GLASS", "chest 10 66 10 GOLD_INGOT 10", "tp Alice 12 64 10", "hold Alice GOLD_INGOT",
                "frame Alice 10 64 10", "Alice /shop setup abc", "Carol /shop setup 5", "Alice /shop setup 50");
        assertSaw("Alice", "Physical shop created!");
        assertSaw("Alice", "Usage: /shop setup <price>");
        assertSaw("Carol", "You have no physical shop within 5 blocks!");
        assertSaw("Alice", "Shop set up: GOLD_INGOT for $50.00, stock 10");
        // Each frame action by another player buys one item at the set price.
        run("frame Bob 10 64 10", "use Bob 10 66 10");
        // Bob pays 50 and Alice receives it.
        assertEquals(950.0, balance("Bob"));
        assertEquals(1050.0, balance("Alice"));
        assertEquals(Material.GOLD_INGOT, player("Bob").getInventory().getItem(0).getType());
        assertEquals(9, stock());
        // Opening the chest itself is refused, and no screen opens.
        assertSaw("Bob", "This is a shop chest!");
        assertNull(player("Bob").getOpenScreen());
        fill("Dave");
        run("frame Dave 10 64 10");
        // Dave's inventory is full, so his bought ingot falls to the ground and stock drops to 8.
        assertEquals(List.of("GOLD_INGOT x1"), dropped());
        restart();
        run("frame Bob 10 64 10");
        // After the restart one more purchase takes stock from 8 to 7, so the shop and its count
        // were saved.
        assertEquals(7, stock());
        assertEquals(1, plugin.getPhysicalShopManager().getAllShops().size());
    }

    @Test
    void auctionSaleMovesThePriceLessTax() throws Exception {
        start("starting-balance: 1000.0");
        // Sells the whole held stack of two for 200.
        run("hold Carol NETHER_STAR 2", "Carol /ah sell 200");
        assertEquals(Material.AIR, player("Carol").getInventory().getItemInMainHand().getType());
        run("Bob /ah", "click Bob 0");
        assertSaw("Bob", "slot 0: NETHER_STAR x2");
        // Bob pays 200 and Carol gets 190 of it, the other 10 going as tax.
        assertEquals(800.0, balance("Bob"));
        assertEquals(1190.0, balance("Carol"));
        assertEquals(2, player("Bob").getInventory().getItem(0).getAmount());
        assertEquals(0, plugin.getAuctionHouseManager().getAllListings().size());
        fill("Dave");
        // The buyer's full inventory makes the bought book drop to the ground.
        run("hold Frank BOOK", "Frank /ah sell 10", "Dave /ah", "click Dave 0");
        assertEquals(List.of("BOOK x1"), dropped());
    }

    @Test
    void sellIsRefusedWithReasons() throws Exception {
        // The cooldown is turned off so that only the slot limit can refuse the last listing.
        start("max-slots: 1", "cooldown-seconds: 0");
        // In order: nothing held, a price that is not a number, a listing that fills the one slot,
        // and one more that is refused.
        run("Carol /ah sell 5", "hold Carol BOOK", "Carol /ah sell five", "Carol /ah sell 5", "hold Carol BOOK",
                "Carol /ah sell 5");
        assertSaw("Carol", "Hold the item you want to sell in your main hand!");
        assertSaw("Carol", "Usage: /ah sell <price>");
        assertSaw("Carol", "All your 1 auction slots are in use!");
        assertEquals(1, plugin.getAuctionHouseManager().getPlayerListings(player("Carol").getUniqueId()).size());
    }

    @Test
    void cooldownRefusesASecondListing() throws Exception {
        start();
        run("hold Carol BOOK", "Carol /ah sell 5", "hold Carol BOOK", "Carol /ah sell 5");
        // With the shipped cooldown the second listing is refused, and the message gives the full
        // wait in seconds.
        assertSaw("Carol", "You can list another item in 3600 seconds!");
    }

    @Test
    void listingOutlivesARestartAndCancelGivesTheItemBack() throws Exception {
        start();
        run("hold Eve BOOK 3", "Eve /ah sell 10");
        restart();
        assertEquals(1, plugin.getAuctionHouseManager().getAllListings().size());
        // Cancelling returns the whole stack of three to the seller.
        run("Eve /ah cancel");
        assertSaw("Eve", "Cancelled 1 listing(s)");
        ItemStack back = player("Eve").getInventory().getItem(0);
        assertEquals(Material.BOOK, back.getType());
        assertEquals(3, back.getAmount());
        assertFalse(plugin.getAuctionHouseManager().getAllListings().iterator().hasNext());
        run("hold Eve BOOK 3", "Eve /ah sell 10");
        fill("Eve");
        // With a full inventory the returned stack is dropped instead.
        run("Eve /ah cancel");
        assertEquals(List.of("BOOK x3"), dropped());
    }

    @Test
    void expiredListingWaitsForItsOfflineSeller() throws Exception {
        start("listing-duration-hours: 0");
        // A zero duration expires the listing at once, and Bob opening the house clears it while
        // Eve is offline.
        run("hold Eve BOOK 3", "Eve /ah sell 10", "quit Eve", "wait 0.1", "Bob /ah");
        assertEquals(0, plugin.getAuctionHouseManager().getAllListings().size());
        restart();
        run("Eve /ah");
        // The returned item was kept over the restart and handed over once Eve came back.
        assertSaw("Eve", "Your auction listing expired and was returned.");
        assertEquals(3, player("Eve").getInventory().getItem(0).getAmount());
    }
}
