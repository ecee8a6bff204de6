/*
 * Checks the teleport safety warning, request toggling, position locks, and the admin reload and
 * guidebook commands of the essentials plugin by typing them as players in the console host. Lava
 * placed beside a destination is what brings up the warning, and a position lock taken there is
 * what lets a teleport skip it.
 */
package com.norrivex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** PROCEED on the safety warning, /tpatoggle, /tpalock and /idletpa, typed as players type them. */
class SafetyAndAdminCommandsTest extends PluginTestBase {

    @Test
    void proceedOnTheWarningTeleportsAfterTheCountdown() throws Exception {
        start();
        run("tp Bob 100 64 100", "block 101 64 100 LAVA", "Alice /tpa Bob", "Bob /tpaccept");
        // The warning carries a click action that holds the confirm command and an id; this
        // pattern takes that command out of the received text.
        Pattern proceed = Pattern.compile("\\{click: (/tpaccept --confirm-safety [0-9a-f-]+)}");
        String click = player("Bob").getReceived().stream().map(proceed::matcher).filter(Matcher::find)
                .map(m -> m.group(1)).findFirst().orElseThrow();
        run("Bob /tpaccept --confirm-safety not-an-id");
        // A wrong id finds no request, and the real click still works afterwards, so the bad
        // confirm did not use the request up.
        assertSaw("Bob", "You don't have any pending teleport requests!");
        run("Bob " + click, "wait 4");
        assertEquals("world 100.0 64.0 100.0", player("Alice").where());
    }

    @Test
    void toggleBlocksRequestsUntilToggledBack() throws Exception {
        start();
        run("Carol /tpatoggle", "Alice /tpa Carol");
        assertSaw("Alice", "Carol has teleport requests disabled!");
        run("Carol /tpatoggle", "Alice /tpa Carol");
        assertSaw("Carol", "Alice wants to teleport to you");
    }

    @Test
    void lockedPositionSkipsTheWarningUntilUnlocked() throws Exception {
        start();
        // Alice locks the spot next to the lava, walks away, then asks to go to Bob standing on
        // it, so the lock that counts belongs to the player who is moved.
        run("block 201 64 200 LAVA", "tp Alice 200 64 200", "Alice /tpalock", "tp Alice 0 64 0",
                "tp Bob 200 64 200", "Alice /tpa Bob", "Bob /tpaccept", "wait 4");
        assertFalse(saw("Bob", "SAFETY WARNING"));
        assertEquals("world 200.0 64.0 200.0", player("Alice").where());
        run("Alice /tpalock");
        assertSaw("Alice", "Position lock removed.");
        assertFalse(plugin.getSafetyManager().hasPositionLock(player("Alice")));
    }

    @Test
    void reloadIsForOpsAndPicksUpTheChangedCooldown() throws Exception {
        start();
        join("Bob", "Carol");
        run("Bob /idletpa reload");
        assertSaw("Bob", "You don't have permission to use this command!");
        Path config = folder.resolve("IdleEssentials").resolve("config.yml");
        // Edits the copy in the data folder while the plugin runs; the change only takes effect
        // after the reload below.
        Files.writeString(config, Files.readString(config).replace("cooldown: 10", "cooldown: 0"));
        // Two requests in a row succeed only because the reloaded cooldown is now zero.
        run("op Bob", "Bob /idletpa reload", "Alice /tpa Bob", "Alice /tpa Carol");
        assertSaw("Bob", "Configuration reloaded!");
        assertSaw("Carol", "Alice wants to teleport to you");
    }

    @Test
    void guidebookGoesToAnAdminOnly() throws Exception {
        start();
        run("Eve /idletpa guidebook", "op Eve", "Eve /idletpa guidebook");
        assertSaw("Eve", "You don't have permission to use this command!");
        // The book arrives only after op; before that the command is refused.
        assertEquals(Material.WRITTEN_BOOK, player("Eve").getInventory().getItem(0).getType());
    }
}
