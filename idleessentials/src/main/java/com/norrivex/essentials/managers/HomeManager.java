/*
 * Keeps homes and bought slot counts in two maps while the server runs; they are filled once from
 * homes.yml at construction and written back only by saveAll. Callers change homes with setHome
 * and deleteHome and read them by name. The slot methods derive limits and prices from the
 * bought-slot count and config values.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Homes and bought home slots per player, kept in homes.yml under "players.<uuid>". Home names are
 * kept in lower case, so "Base", "base" and "BASE" are one home.
 */
public class HomeManager {

    private final IdleEssentials plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;
    /**
     * Each player's homes sit in a LinkedHashMap, so names come back in the order they were first
     * set or loaded.
     */
    private final Map<UUID, Map<String, Location>> homes;
    /**
     * Counts only slots bought beyond the default limit; a player with no entry has bought none.
     */
    private final Map<UUID, Integer> purchasedSlots;

    public HomeManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "homes.yml");
        this.homes = new HashMap<>();
        this.purchasedSlots = new HashMap<>();
        loadData();
    }

    private void loadData() {
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); }
            catch (IOException e) { plugin.getLogger().warning("Could not create homes file: " + e.getMessage()); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (dataConfig.contains("players")) {
            for (String key : dataConfig.getConfigurationSection("players").getKeys(false)) {
                try {
                    UUID playerId = UUID.fromString(key);
                    String path = "players." + key;
                    purchasedSlots.put(playerId, dataConfig.getInt(path + ".slots", 0));
                    if (dataConfig.contains(path + ".homes")) {
                        for (String name : dataConfig.getConfigurationSection(path + ".homes").getKeys(false)) {
                            // A home in a world that is not loaded is skipped.
                            Location loc = readLocation(dataConfig, path + ".homes." + name);
                            if (loc != null) {
                                homes.computeIfAbsent(playerId, k -> new LinkedHashMap<>()).put(name, loc);
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Error loading homes of: " + key);
                }
            }
        }
    }

    public void saveAll() {
        dataConfig.set("players", null);
        // The union is needed because a player can have bought slots and no homes; every player
        // gets a slots key, 0 when none were bought.
        Set<UUID> players = new HashSet<>(homes.keySet());
        players.addAll(purchasedSlots.keySet());
        for (UUID playerId : players) {
            String path = "players." + playerId;
            dataConfig.set(path + ".slots", purchasedSlots.getOrDefault(playerId, 0));
            for (Map.Entry<String, Location> home : homes.getOrDefault(playerId, Map.of()).entrySet()) {
                writeLocation(dataConfig, path + ".homes." + home.getKey(), home.getValue());
            }
        }
        try { dataConfig.save(dataFile); }
        catch (IOException e) { plugin.getLogger().warning("Could not save homes file: " + e.getMessage()); }
    }

    /**
     * Stores a location as its world name and coordinates, with yaw and pitch.
     */
    static void writeLocation(FileConfiguration config, String path, Location loc) {
        config.set(path + ".world", loc.getWorld().getName());
        config.set(path + ".x", loc.getX());
        config.set(path + ".y", loc.getY());
        config.set(path + ".z", loc.getZ());
        // Yaw and pitch are floats on Location and are widened to double here; readLocation
        // narrows them back.
        config.set(path + ".yaw", (double) loc.getYaw());
        config.set(path + ".pitch", (double) loc.getPitch());
    }

    /**
     * Null when the stored world is not loaded.
     */
    static Location readLocation(FileConfiguration config, String path) {
        World world = Bukkit.getWorld(config.getString(path + ".world", ""));
        if (world == null) return null;
        return new Location(world, config.getDouble(path + ".x"), config.getDouble(path + ".y"), config.getDouble(path + ".z"),
                (float) config.getDouble(path + ".yaw"), (float) config.getDouble(path + ".pitch"));
    }

    /**
     * Sets or moves the home to where the player stands.
     */
    public boolean setHome(Player player, String name) {
        // Setting a name that already exists replaces its location but keeps its place in the
        // LinkedHashMap order.
        homes.computeIfAbsent(player.getUniqueId(), k -> new LinkedHashMap<>()).put(name.toLowerCase(), player.getLocation());
        return true;
    }

    public Location getHome(UUID playerId, String name) {
        return homes.getOrDefault(playerId, Map.of()).get(name.toLowerCase());
    }

    public boolean hasHome(UUID playerId, String name) {
        return getHome(playerId, name) != null;
    }

    public boolean deleteHome(UUID playerId, String name) {
        Map<String, Location> playerHomes = homes.get(playerId);
        // True only when a home by that name existed; the player's map stays in place even once it
        // is empty.
        return playerHomes != null && playerHomes.remove(name.toLowerCase()) != null;
    }

    public Set<String> getHomeNames(UUID playerId) {
        // Returns the map's live key set, so it reflects later changes; a player with no homes
        // gets an empty, unmodifiable set.
        return homes.getOrDefault(playerId, Map.of()).keySet();
    }

    public int getHomeCount(UUID playerId) {
        return getHomeNames(playerId).size();
    }

    /**
     * The configured default limit plus the slots bought in the shop.
     */
    public int getMaxHomes(UUID playerId) {
        // For example, a default limit of 3 with 2 bought slots gives 5.
        return plugin.getConfigManager().getDefaultHomeLimit() + purchasedSlots.getOrDefault(playerId, 0);
    }

    public int getMaxHomes(Player player) {
        return getMaxHomes(player.getUniqueId());
    }

    public boolean canPurchaseMoreHomes(UUID playerId) {
        // Strictly less than the configured cap: with a cap of 5 and a current maximum of 5, no
        // more can be bought.
        return getMaxHomes(playerId) < plugin.getConfigManager().getMaxHomes();
    }

    /**
     * The base cost times the multiplier for every slot already bought: 2000, 10000, 50000 with
     * the defaults.
     */
    public int getNextHomeCost(UUID playerId) {
        // With no slots bought the power is 1 and the cost is the base; the cast drops any
        // fraction, so a base of 100 with multiplier 1.5 and 3 slots bought gives 337.5, stored as
        // 337.
        return (int) (plugin.getConfigManager().getBaseHomeCost()
                * Math.pow(plugin.getConfigManager().getCostMultiplier(), purchasedSlots.getOrDefault(playerId, 0)));
    }

    public void addHomeSlot(UUID playerId) {
        purchasedSlots.merge(playerId, 1, Integer::sum);
    }
}
