/*
 * Keeps balances in a map while the server runs; loadData fills the map once at construction and
 * only saveAll writes it back to economy.yml. Reads fall back to the starting balance, and each
 * change puts an entry into the map.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Balances per player UUID, kept in economy.yml under "balances". A player with no account yet
 * has the configured starting balance.
 */
public class EconomyManager {

    private final IdleEssentials plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;
    private final Map<UUID, Double> balances;

    public EconomyManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "economy.yml");
        this.balances = new HashMap<>();
        loadData();
    }

    private void loadData() {
        if (!dataFile.exists()) {
            // An empty file is created so loadConfiguration has something to read; a failure is
            // only logged, and loading goes on with an empty config.
            try { dataFile.createNewFile(); }
            catch (IOException e) { plugin.getLogger().warning("Could not create economy file: " + e.getMessage()); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (dataConfig.contains("balances")) {
            for (String key : dataConfig.getConfigurationSection("balances").getKeys(false)) {
                try {
                    // A key that is not a UUID is logged and skipped; the other keys still load.
                    balances.put(UUID.fromString(key), dataConfig.getDouble("balances." + key));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Error loading balance: " + key);
                }
            }
        }
    }

    public void saveAll() {
        // The section is cleared before rewriting, so the file holds exactly the entries in the
        // map.
        dataConfig.set("balances", null);
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            dataConfig.set("balances." + entry.getKey(), entry.getValue());
        }
        try { dataConfig.save(dataFile); }
        catch (IOException e) { plugin.getLogger().warning("Could not save economy file: " + e.getMessage()); }
    }

    private double getBalance(UUID playerId) {
        // The starting balance is read on each call, so changing it in config also changes the
        // balance of any player with no entry yet.
        return balances.getOrDefault(playerId, plugin.getConfigManager().getStartingBalance());
    }

    public double getBalance(Player player) {
        return getBalance(player.getUniqueId());
    }

    public boolean hasEnough(UUID playerId, double amount) {
        // Uses >=, so a balance of exactly the amount is enough.
        return getBalance(playerId) >= amount;
    }

    public boolean hasEnough(Player player, double amount) {
        return hasEnough(player.getUniqueId(), amount);
    }

    /**
     * Takes nothing and returns false when the balance is short.
     */
    public boolean removeBalance(Player player, double amount) {
        if (!hasEnough(player, amount)) return false;
        balances.put(player.getUniqueId(), getBalance(player) - amount);
        return true;
    }

    public void addBalance(UUID playerId, double amount) {
        // No check is made; with a starting balance of 100, addBalance on a player with no entry
        // stores 100 + 25 = 125 for an amount of 25.
        balances.put(playerId, getBalance(playerId) + amount);
    }

    public boolean transfer(UUID from, UUID to, double amount) {
        // When from and to are the same UUID, the first put lowers the balance and addBalance adds
        // the amount back, leaving it unchanged.
        if (!hasEnough(from, amount)) return false;
        balances.put(from, getBalance(from) - amount);
        addBalance(to, amount);
        return true;
    }

    /**
     * The currency symbol, then the amount with two decimals and thousands separators: $2,000.00.
     */
    public String formatCurrency(double amount) {
        // Locale.US fixes the separators to comma and dot, whatever the server locale is.
        return plugin.getConfigManager().getCurrencySymbol() + String.format(Locale.US, "%,.2f", amount);
    }
}
