/*
 * Calls SafetyManager.checkSafety directly on hand-built locations and compares the danger types
 * it returns, placing single blocks to show where each check looks. Request limits are driven
 * through typed commands and read back from RequestManager. Danger checks pass no player, except
 * where the position lock is tested.
 */
package com.norrivex.tpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrivex.tpa.managers.SafetyManager.DangerType;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** The rules the TPA jobs rest on: SafetyManager's checks and RequestManager's cap and replacement. */
class SafetyAndRequestRulesTest extends PluginTestBase {

    /**
     * Passes a null player and keeps only each danger's type, in order, so tests compare types
     * without distances or block names.
     */
    private List<DangerType> dangersAt(World world, double x, double y, double z) {
        return plugin.getSafetyManager().checkSafety(new Location(world, x, y, z), null).getDangers().stream()
                .map(danger -> danger.type()).toList();
    }

    @Test
    void fallAndVoidAreFoundBelowTheDestination() throws Exception {
        start();
        World world = host.getServer().getWorld("world");
        assertEquals(List.of(), dangersAt(world, 0.5, 64, 0.5));
        // y 64 gives nothing, while y 80 over the same column gives only FALL, so that much open
        // air below the feet counts as a fall.
        assertEquals(List.of(DangerType.FALL), dangersAt(world, 0.5, 80, 0.5));
        // Below y -64 the fall scan is skipped: the stand-in world is stone there, so the head is in stone too.
        assertEquals(List.of(DangerType.VOID, DangerType.SUFFOCATION), dangersAt(world, 0.5, -70, 0.5));
    }

    @Test
    void fireCountsOnlyInsideTheSphere() throws Exception {
        start();
        World world = host.getServer().getWorld("world");
        world.getBlockAt(12, 66, 12).setType(Material.LAVA);
        // Lava at 12 66 12 is two blocks off on each axis from 10 64 10, about 3.46 away, and
        // gives no FIRE.
        assertEquals(List.of(), dangersAt(world, 10, 64, 10));
        world.getBlockAt(33, 64, 30).setType(Material.FIRE);
        // Fire three blocks along x from 30 64 30 does give FIRE, so this range reaches 3 but not
        // the 3.46 of the lava above.
        assertEquals(List.of(DangerType.FIRE), dangersAt(world, 30, 64, 30));
    }

    @Test
    void contactSuffocationAndDrowning() throws Exception {
        start();
        World world = host.getServer().getWorld("world");
        world.getBlockAt(11, 64, 10).setType(Material.CACTUS);
        // Cactus in the block beside the feet is enough for CACTUS.
        assertEquals(List.of(DangerType.CACTUS), dangersAt(world, 10, 64, 10));
        world.getBlockAt(20, 65, 20).setType(Material.STONE);
        // Stone at head height, one above feet at y 64, gives SUFFOCATION.
        assertEquals(List.of(DangerType.SUFFOCATION), dangersAt(world, 20, 64, 20));
        world.getBlockAt(20, 65, 30).setType(Material.GLASS);
        // Glass in the same place gives nothing, even though Material marks GLASS as solid, so
        // this check does not rest on isSolid alone.
        assertEquals(List.of(), dangersAt(world, 20, 64, 30));
        world.getBlockAt(40, 64, 40).setType(Material.WATER);
        world.getBlockAt(40, 63, 40).setType(Material.WATER);
        // Water at the feet block and in the block beneath gives DROWNING.
        assertEquals(List.of(DangerType.DROWNING), dangersAt(world, 40, 64, 40));
    }

    @Test
    void explosionRiskDependsOnTheDimension() throws Exception {
        start();
        World world = host.getServer().getWorld("world");
        World nether = host.getServer().getWorld("world_nether");
        world.getBlockAt(2, 64, 0).setType(Material.RESPAWN_ANCHOR);
        nether.getBlockAt(2, 64, 0).setType(Material.RESPAWN_ANCHOR);
        // A respawn anchor two blocks away is an EXPLOSION in the overworld but not in the Nether.
        assertEquals(List.of(DangerType.EXPLOSION), dangersAt(world, 0, 64, 0));
        assertEquals(List.of(), dangersAt(nether, 0, 64, 0));
        nether.getBlockAt(20, 64, 24).setType(Material.RED_BED);
        world.getBlockAt(20, 64, 24).setType(Material.RED_BED);
        // A bed four blocks away in z is the reverse: an EXPLOSION in the Nether and nothing in
        // the overworld.
        assertEquals(List.of(DangerType.EXPLOSION), dangersAt(nether, 20, 64, 20));
        assertEquals(List.of(), dangersAt(world, 20, 64, 20));
    }

    @Test
    void hostileMobsAreDangerUnlessThePositionIsLocked() throws Exception {
        start();
        World world = host.getServer().getWorld("world");
        run("mob 52 64 50");
        // A mob placed two blocks east of 50 64 50 gives HOSTILE_MOBS.
        assertEquals(List.of(DangerType.HOSTILE_MOBS), dangersAt(world, 50, 64, 50));
        Location spot = new Location(world, 50, 64, 50);
        plugin.getSafetyManager().lockPosition(player("Bob"), new Location(world, 51, 64, 51));
        // Bob's lock at 51 64 51, one block off diagonally, makes the check at 50 64 50 a lock
        // override for Bob; Alice has no lock, so the same spot is unsafe for her.
        assertTrue(plugin.getSafetyManager().checkSafety(spot, player("Bob")).isPositionLockOverride());
        assertFalse(plugin.getSafetyManager().checkSafety(spot, player("Alice")).isSafe());
    }

    @Test
    void targetHoldsAtMostTheConfiguredNumberOfRequests() throws Exception {
        // Three different senders each send one request, so the default cooldown does not refuse
        // any of them and only the cap of 2 stops Dave.
        start("max-pending-requests: 2");
        join("Bob");
        run("Alice /tpa Bob", "Carol /tpa Bob", "Dave /tpa Bob");
        assertSaw("Dave", "Target may have too many pending requests.");
        assertEquals(2, plugin.getRequestManager().getIncomingRequests(player("Bob")).size());
    }

    @Test
    void repeatRequestReplacesTheEarlierOne() throws Exception {
        // cooldown 0 lets Alice send three requests in a row.
        start("cooldown: 0");
        join("Bob", "Carol");
        run("Alice /tpa Bob");
        // Alice's first request is kept so its id can be compared after it has been replaced.
        var first = plugin.getRequestManager().getOutgoingRequest(player("Alice"));
        run("Alice /tpa Carol", "Alice /tpahere Bob");
        // After her request to Carol and her tpahere to Bob, Bob holds exactly one request from
        // Alice: the TPAHERE, with a new id.
        assertEquals(1, plugin.getRequestManager().getIncomingRequests(player("Bob")).size());
        var second = plugin.getRequestManager().getLatestRequest(player("Bob"));
        assertNotEquals(first.getRequestId(), second.getRequestId());
        assertEquals(TeleportRequest.RequestType.TPAHERE, second.getType());
    }
}
