/*
 * Each test starts the plugin, scripts players through the console host, then checks chat lines
 * and final positions. Together they cover both request directions and every way a request or its
 * countdown ends, plus refusals, the cooldown and settings kept across a restart.
 */
package com.norrivex.tpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** One test a TPA job, typed as a player types it in the console host. */
class TeleportJobsTest extends PluginTestBase {

    @Test
    void tpaThenAcceptMovesRequesterToTarget() throws Exception {
        start();
        // Bob waits at 100 64 100, away from spawn, so Alice ending up there shows that the
        // teleport happened.
        run("tp Bob 100 64 100", "Alice /tpa Bob", "Bob /tpaccept");
        assertSaw("Bob", "NEW TELEPORT REQUEST");
        // Received chat shows a clickable part as {click: command}, so this checks the command
        // behind the accept button.
        assertSaw("Bob", "{click: /tpaccept Alice}");
        // Accepting again restarts the countdown: still one teleport only.
        run("Bob /tpaccept", "tp Bob 120 64 120", "wait 5");
        // Bob moved to 120 64 120 after accepting, yet Alice lands at 100 64 100, so the
        // destination is fixed at accept time, not when the countdown ends.
        assertEquals("world 100.0 64.0 100.0", player("Alice").where());
        assertEquals(1, player("Alice").getReceived().stream().filter(line -> line.contains("Teleport successful!")).count());
        assertSaw("Bob", "Alice is teleporting to you.");
    }

    @Test
    void tpahereMovesTargetToRequester() throws Exception {
        start();
        run("tp Bob 30 64 30", "where Alice", "Bob /tpahere Alice", "Alice /tpaccept", "wait 4");
        // For tpahere, the player who accepts is the one who travels: Alice moves to Bob at 30 64
        // 30.
        assertEquals("world 30.0 64.0 30.0", player("Alice").where());
        assertSaw("Alice", "Arrived at Bob");
    }

    @Test
    void denyAndCancelRemoveTheRequestAndTellBoth() throws Exception {
        start("cooldown: 0");
        join("Bob");
        run("Alice /tpa Bob", "Bob /tpdeny");
        assertSaw("Alice", "Bob denied your teleport request.");
        run("Carol /tpa Bob", "Carol /tpcancel");
        assertSaw("Carol", "Teleport request to Bob cancelled.");
        assertSaw("Bob", "Carol cancelled their teleport request.");
        run("Bob /tpaccept");
        // After one deny and one cancel, nothing is left for Bob to accept.
        assertSaw("Bob", "You don't have any pending teleport requests!");
    }

    @Test
    void unansweredRequestExpiresWithNotice() throws Exception {
        start("timeout: 1");
        join("Bob");
        // timeout 1 followed by wait 3 lets the request expire unanswered, and both sides are
        // told.
        run("Alice /tpa Bob", "wait 3");
        assertSaw("Alice", "Teleport request expired to Bob");
        assertSaw("Bob", "Teleport request expired from Alice");
        // Accepting by name after expiry finds nothing.
        run("Bob /tpaccept Alice");
        assertSaw("Bob", "You don't have any pending teleport requests!");
    }

    @Test
    void movingOrTakingDamageCancelsCountdown() throws Exception {
        start("cooldown: 0");
        // tp Alice 5 64 5 during the countdown counts as moving; cooldown 0 lets her ask again
        // right away.
        run("tp Bob 50 64 50", "Alice /tpa Bob", "Bob /tpaccept", "tp Alice 5 64 5");
        assertSaw("Alice", "Teleport cancelled: You moved");
        run("Alice /tpa Bob", "Bob /tpaccept", "damage Alice");
        assertSaw("Alice", "Teleport cancelled: You took damage");
        run("wait 4");
        // Neither countdown completed: after wait 4, Alice is still where the tp left her.
        assertEquals("world 5.0 64.0 5.0", player("Alice").where());
    }

    @Test
    void unsafeDestinationShowsWarningAndTeleportsNobody() throws Exception {
        start();
        run("tp Bob 100 64 100", "block 101 64 100 LAVA", "Alice /tpa Bob", "Bob /tpaccept");
        assertSaw("Bob", "SAFETY WARNING");
        assertSaw("Bob", "Fire/Lava: LAVA nearby (1.0 blocks)");
        assertSaw("Bob", "{click: /tpdeny --safety Alice}");
        run("wait 4");
        // Without a click on PROCEED nobody moves, so Alice stays at spawn, 0.5 64 0.5.
        assertEquals("world 0.5 64.0 0.5", player("Alice").where());
    }

    @Test
    void cooldownRefusesSecondRequest() throws Exception {
        start();
        join("Bob", "Carol");
        // The default cooldown refuses Alice's second request, so Carol never receives one.
        run("Alice /tpa Bob", "Alice /tpa Carol");
        assertSaw("Alice", "Please wait");
        assertFalse(saw("Carol", "NEW TELEPORT REQUEST"));
    }

    @Test
    void requestsAreRefusedForEachReason() throws Exception {
        start("max-distance: 50", "allow-cross-world: false", "cooldown: 0");
        join("Alice", "Bob");
        run("console /tpa Bob");
        // Bob's permission is removed only after his first three attempts, so those fail for
        // usage, an unknown name and a self-target, and only his last one fails for permission.
        run("Bob /tpa", "Bob /tpa Nobody", "Bob /tpa Bob", "perm Bob -idletpa.tpa", "Alice /tpa Bob", "Bob /tpa Alice");
        assertSaw("Bob", "Usage: /tpa <player>");
        assertSaw("Bob", "Player not found or offline: Nobody");
        assertSaw("Bob", "You can't teleport to yourself!");
        assertSaw("Bob", "You don't have permission to use this command!");
        // Carol at 100 64 100 is about 140.7 blocks from Alice at 0.5 64 0.5, beyond the 50
        // allowed; Dave in the Nether fails the cross-world rule.
        run("tp Carol 100 64 100", "Alice /tpa Carol", "tp Dave 0 64 0 world_nether", "Alice /tpa Dave");
        assertSaw("Alice", "Target is too far away! (Max: 50 blocks)");
        assertSaw("Alice", "Cross-world teleportation is disabled!");
    }

    @Test
    void playerSettingsAreKeptInSettingsYml() throws Exception {
        start();
        var alice = player("Alice").getUniqueId();
        plugin.getSettingsManager().getSettings(alice).setAutoAccept(true);
        plugin.getSettingsManager().savePlayerSettings(alice);
        host.stop();
        // Restarting the host loads the plugin again, so the flag must come back from the saved
        // file; Bob's was never set and stays false.
        plugin = (IdleTPA) host.start();
        assertTrue(plugin.getSettingsManager().getSettings(alice).isAutoAccept());
        assertFalse(plugin.getSettingsManager().getSettings(player("Bob").getUniqueId()).isAutoAccept());
    }
}
