// Stand-in for the Paper server: part of the console host that plays the server for the plugins.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A player: everything shown to them is kept as plain text and printed. Sounds and particles do
 * nothing (no speaker, no renderer).
 */
public class StandInPlayer implements Player {
    private final Server server;
    private final String name;
    private final UUID id;
    private Location location;
    private boolean online;
    private boolean sneaking;
    private boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openScreen;
    private final List<String> received = new ArrayList<>();
    private final Map<BossBar, BossBar.Listener> bossBars = new HashMap<>();

    public StandInPlayer(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.location = location.clone();
    }

    private void show(String kind, String text) {
        String line = "[" + name + (kind.isEmpty() ? "" : " " + kind) + "] " + text;
        received.add(line);
        server.print(line);
    }

    /** Every line shown to this player, as printed. */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Walks there: no teleport message. */
    public void moveTo(Location to) {
        location = to.clone();
    }

    /**
     * Always succeeds and prints the new place to the player, while Paper fires
     * PlayerTeleportEvent, returns false when a listener cancels it, and shows the player no
     * message.
     */
    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        show("", "teleported to " + where());
        return true;
    }

    public String where() {
        return String.format("%s %.1f %.1f %.1f", location.getWorld().getName(), location.getX(), location.getY(),
                location.getZ());
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    /**
     * An op here holds every node not set explicitly, while in Bukkit an op is still refused a
     * node whose declared default is false.
     */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : op || server.isPermittedByDefault(node, false);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getOpenScreen() {
        return openScreen;
    }

    /**
     * Fires no InventoryOpenEvent, so listeners cannot cancel the opening as they can in Paper;
     * the previous screen is closed first, so its InventoryCloseEvent comes before the new screen
     * is shown.
     */
    @Override
    public void openInventory(Inventory screen) {
        closeInventory();
        openScreen = screen;
        show("", "opened \"" + ConsoleSender.plain(screen.getTitle()) + "\"");
        ItemStack[] contents = screen.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                show("", "  slot " + slot + ": " + contents[slot]);
            }
        }
    }

    @Override
    public void closeInventory() {
        if (openScreen != null) {
            Inventory closed = openScreen;
            openScreen = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    @Override
    public void sendMessage(Component message) {
        show("", ConsoleSender.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        show("actionbar", ConsoleSender.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        show("title", ConsoleSender.plain(title.title()) + " / " + ConsoleSender.plain(title.subtitle()));
    }

    @Override
    public void resetTitle() {
        show("title", "(cleared)");
    }

    @Override
    public void showBossBar(BossBar bar) {
        show("bossbar", ConsoleSender.plain(bar.name()));
        BossBar.Listener listener = new BossBar.Listener() {
            @Override
            public void bossBarNameChanged(BossBar changed, Component oldName, Component newName) {
                show("bossbar", ConsoleSender.plain(newName));
            }
        };
        bossBars.put(bar, listener);
        bar.addListener(listener);
    }

    @Override
    public void hideBossBar(BossBar bar) {
        BossBar.Listener listener = bossBars.remove(bar);
        if (listener != null) {
            bar.removeListener(listener);
            show("bossbar", "(hidden)");
        }
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }
}
