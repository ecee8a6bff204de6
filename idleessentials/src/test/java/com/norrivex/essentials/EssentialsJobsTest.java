/*
 * Drives the teleport requests, homes, warps and slot shop of the essentials plugin end to end
 * through player commands in the console host, then checks positions, balances and the messages
 * each player received. Each test starts the plugin from its own config, some with changed lines,
 * and the last one restarts it to check what is saved. The balance changes show that a click on
 * shop slot 11 buys a home slot and one on slot 15 buys a warp slot.
 */
package com.norrivex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** One test a job of the essentials plugin, typed as a player types it in the console host. */
class EssentialsJobsTest extends PluginTestBase {

    private double balance(String name) {
        return plugin.getEconomyManager().getBalance(player(name));
    }

    @Test
    void tpaRoundTrip() throws Exception {
        start();
        // Accepting again restarts the countdown: still one teleport only.
        run("tp Bob 100 64 100", "Alice /tpa Bob", "Bob /tpaccept", "Bob /tpaccept", "wait 5");
        // Alice ends on Bob's spot, not the other way round, because /tpa moves the sender.
        assertEquals("world 100.0 64.0 100.0", player("Alice").where());
        // Counting the message, rather than just finding it, is what catches a second teleport
        // from the repeated accept.
        assertEquals(1, player("Alice").getReceived().stream().filter(line -> line.contains("Teleport successful!")).count());
    }

    @Test
    void repeatRequestReplacesTheOneToTheSameTarget() throws Exception {
        start("cooldown: 0");
        join("Bob", "Carol");
        // The /tpahere to Bob replaces Alice's earlier /tpa to Bob, so after the deny no request
        // from Alice to Bob is left and the accept finds none; her request to Carol is kept apart.
        run("Alice /tpa Bob", "Alice /tpa Carol", "Alice /tpahere Bob", "Bob /tpdeny Alice", "Bob /tpaccept Alice");
        assertSaw("Bob", "You don't have any pending teleport requests!");
    }

    @Test
    void homeIsSetReachedAfterCountdownAndDeleted() throws Exception {
        start();
        run("tp Alice 10 64 10", "Alice /sethome Base", "Alice /sethome second");
        // The default limit is one home, so the second /sethome is refused.
        assertSaw("Alice", "You've reached your home limit! You have 1/1 homes.");
        run("tp Alice 40 64 40", "Alice /home base");
        // Right after /home she is still where she stood, because the teleport waits for the
        // countdown.
        assertEquals("world 40.0 64.0 40.0", player("Alice").where());
        run("wait 4");
        assertEquals("world 10.0 64.0 10.0", player("Alice").where());
        assertSaw("Alice", "Teleported to home 'base'!");
        // Moving during the countdown cancels it.
        run("tp Alice 40 64 40", "Alice /home Base", "tp Alice 45 64 45", "wait 4");
        assertSaw("Alice", "Teleport cancelled - you moved!");
        run("Alice /delhome BASE");
        // "Base", "base" and "BASE" all reach the same home, which is stored as 'base'.
        assertSaw("Alice", "Home 'base' deleted!");
        assertEquals(0, plugin.getHomeManager().getHomeCount(player("Alice").getUniqueId()));
    }

    @Test
    void warpNeedsABoughtSlotThenWorksForAll() throws Exception {
        start("starting-balance: 100000.0");
        run("tp Alice 20 64 20", "Alice /setwarp Market");
        // With no bought slot the limit is zero, so the first /setwarp is refused.
        assertSaw("Alice", "You've reached your warp limit!");
        run("Alice /shop", "click Alice 15", "Alice /setwarp Market");
        // 100000 − 60000 = 40000, the price of the first warp slot.
        assertEquals(60000.0, balance("Alice"));
        assertSaw("Alice", "Warp 'Market' created!");
        run("Bob /warp", "Bob /warp MARKET", "wait 4");
        // A bare /warp lists the warps, with each name in lower case.
        assertSaw("Bob", "/warp market");
        assertEquals("world 20.0 64.0 20.0", player("Bob").where());
        // Any player may use a warp, but deleting one needs the delwarp permission, so the first
        // try fails and the second works.
        run("Bob /delwarp market", "perm Bob idleessentials.warp.delwarp", "Bob /delwarp market");
        assertSaw("Bob", "You don't have permission!");
        assertSaw("Bob", "Warp 'market' deleted!");
        assertFalse(plugin.getWarpManager().hasWarp("market"));
    }

    @Test
    void shopBuysAHomeSlotOnlyWithEnoughMoney() throws Exception {
        start("starting-balance: 2500.0");
        run("Alice /sethome", "Alice /shop");
        assertSaw("Alice", "slot 4: GOLD_INGOT x1 \"Your Balance\" | $2,500.00");
        run("click Alice 11");
        assertEquals(500.0, balance("Alice"));
        assertEquals(2, plugin.getHomeManager().getMaxHomes(player("Alice")));
        assertNull(player("Alice").getOpenScreen());
        run("Alice /shop", "click Alice 11");
        assertSaw("Alice", "You don't have enough money! Cost: $10,000.00");
        assertEquals(500.0, balance("Alice"));
        assertEquals(2, plugin.getHomeManager().getMaxHomes(player("Alice")));
    }

    @Test
    void everythingIsBackAfterARestart() throws Exception {
        start("starting-balance: 100000.0");
        run("tp Alice 10 64 10", "Alice /sethome base", "Alice /shop", "click Alice 11", "Alice /shop", "click Alice 15",
                "Alice /setwarp spawn");
        restart();
        UUID alice = player("Alice").getUniqueId();
        // The balance after both purchases, 2000 for the home slot and 40000 for the warp slot,
        // must come back from disk.
        assertEquals(100000.0 - 2000 - 40000, balance("Alice"));
        assertEquals(2, plugin.getHomeManager().getMaxHomes(alice));
        assertEquals(1, plugin.getWarpManager().getMaxWarps(alice));
        assertEquals(10.0, plugin.getHomeManager().getHome(alice, "base").getX());
        assertEquals(1, plugin.getWarpManager().getPlayerWarpCount(alice));
    }
}
