/*
 * Keeps global warps and each player's bought warp slots in memory and mirrors them to warps.yml.
 * The constructor loads both maps from the file once; after that the methods read and change only
 * the maps, and nothing reaches disk until saveAll rewrites both sections. Names are lower-cased
 * on every lookup and write, and each player's slot count feeds both their warp limit and the
 * price of their next slot.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Global warps, each with the player who set it, in warps.yml under "warps.<name>", and bought
 * warp slots per player under "slots.<uuid>". Warp names are kept in lower case.
 */
public class WarpManager {

    private final IdleEssentials plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;
    /**
     * A TreeMap, so getWarpNames gives the names in sorted order.
     */
    private final Map<String, Warp> warps;
    /**
     * Only players who bought at least one slot have an entry; a missing entry counts as zero in
     * every method below.
     */
    private final Map<UUID, Integer> purchasedSlots;

    private record Warp(Location location, UUID owner) {
    }

    public WarpManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "warps.yml");
        this.warps = new TreeMap<>();
        this.purchasedSlots = new HashMap<>();
        loadData();
    }

    private void loadData() {
        // A missing file is created empty so that saveAll later has a file to write; if creating
        // it fails, the failure is only logged and loading goes on with an empty configuration.
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); }
            catch (IOException e) { plugin.getLogger().warning("Could not create warps file: " + e.getMessage()); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (dataConfig.contains("warps")) {
            for (String name : dataConfig.getConfigurationSection("warps").getKeys(false)) {
                try {
                    Location loc = HomeManager.readLocation(dataConfig, "warps." + name);
                    if (loc != null) {
                        // A warp with no owner, or an owner that is not a UUID, throws here; the
                        // catch below skips just that warp and logs its name.
                        warps.put(name, new Warp(loc, UUID.fromString(dataConfig.getString("warps." + name + ".owner"))));
                    }
                } catch (IllegalArgumentException | NullPointerException e) {
                    plugin.getLogger().warning("Error loading warp: " + name);
                }
            }
        }
        if (dataConfig.contains("slots")) {
            for (String key : dataConfig.getConfigurationSection("slots").getKeys(false)) {
                try {
                    purchasedSlots.put(UUID.fromString(key), dataConfig.getInt("slots." + key));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Error loading warp slots of: " + key);
                }
            }
        }
    }

    public void saveAll() {
        // Both sections are cleared before writing, so warps deleted since the last save and
        // entries no longer in the maps do not stay in the file.
        dataConfig.set("warps", null);
        dataConfig.set("slots", null);
        for (Map.Entry<String, Warp> entry : warps.entrySet()) {
            HomeManager.writeLocation(dataConfig, "warps." + entry.getKey(), entry.getValue().location());
            dataConfig.set("warps." + entry.getKey() + ".owner", entry.getValue().owner().toString());
        }
        for (Map.Entry<UUID, Integer> entry : purchasedSlots.entrySet()) {
            dataConfig.set("slots." + entry.getKey(), entry.getValue());
        }
        // A failed save is only logged; the maps keep their state, so a later saveAll can still
        // write it.
        try { dataConfig.save(dataFile); }
        catch (IOException e) { plugin.getLogger().warning("Could not save warps file: " + e.getMessage()); }
    }

    /**
     * Creates or moves the warp; the given player becomes the one who set it.
     */
    public boolean setWarp(String name, Location location, UUID owner) {
        // The location is cloned, so later changes to the caller's Location do not move the warp.
        // An existing warp of the same name is replaced along with its owner. The player's limit
        // is not checked here; that falls to the caller.
        warps.put(name.toLowerCase(), new Warp(location.clone(), owner));
        return true;
    }

    public Location getWarp(String name) {
        Warp warp = warps.get(name.toLowerCase());
        return warp == null ? null : warp.location();
    }

    public boolean hasWarp(String name) {
        return warps.containsKey(name.toLowerCase());
    }

    public boolean deleteWarp(String name) {
        return warps.remove(name.toLowerCase()) != null;
    }

    public Set<String> getWarpNames() {
        // This is the map's live key view: it shows later changes, and removing a name from it
        // removes the warp.
        return warps.keySet();
    }

    public int getWarpCount() {
        return warps.size();
    }

    /**
     * How many of the warps this player set.
     */
    public int getPlayerWarpCount(UUID playerId) {
        // Walks every warp on each call, so the cost grows with the total number of warps.
        return (int) warps.values().stream().filter(warp -> warp.owner().equals(playerId)).count();
    }

    /**
     * The configured default limit plus the slots bought in the shop.
     */
    public int getMaxWarps(UUID playerId) {
        // The tests expect a player with no bought slot to get 0 here, and 1 after a single
        // purchase.
        return plugin.getConfigManager().getDefaultWarpLimit() + purchasedSlots.getOrDefault(playerId, 0);
    }

    public int getMaxWarps(Player player) {
        return getMaxWarps(player.getUniqueId());
    }

    public boolean canPurchaseMoreWarps(UUID playerId) {
        // The cap is compared with the whole limit, default included. With a cap of 1 and one
        // bought slot, 1 < 1 is false, so no more can be bought.
        return getMaxWarps(playerId) < plugin.getConfigManager().getMaxWarps();
    }

    public int getNextWarpCost(UUID playerId) {
        // The price is multiplied once for each slot already bought. The tests expect 40000 for
        // the first slot and 40000 × 5 = 200000 after one. The cast drops the fraction and pins
        // anything above Integer.MAX_VALUE to that value.
        return (int) (plugin.getConfigManager().getBaseWarpCost()
                * Math.pow(plugin.getConfigManager().getCostMultiplier(), purchasedSlots.getOrDefault(playerId, 0)));
    }

    public void addWarpSlot(UUID playerId) {
        // Adds one, starting at 1 when the player has no entry. The cap is not checked here, so
        // callers test canPurchaseMoreWarps first.
        purchasedSlots.merge(playerId, 1, Integer::sum);
    }
}
