/*
 * Records when each player last triggered an action, storing millisecond timestamps keyed by
 * player UUID. It keeps one main map and a map of per-type maps keyed by a caller-chosen string.
 * Callers record a use with setCooldown, then later ask isOnCooldown or getRemainingCooldown,
 * which compare the stored time with the current clock in whole seconds. The main cooldown length
 * is read from ConfigManager on each call, while a custom length is passed in by the caller on
 * every check.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class CooldownManager {
    
    private final IdleEssentials plugin;
    /**
     * Holds the start of each player's main cooldown in epoch milliseconds. An entry stays until
     * removeCooldown or clearAllCooldowns; once it expires, the checks simply return false.
     */
    private final Map<UUID, Long> cooldowns;
    /**
     * The outer key is the type string, and each inner map holds start times per player. This
     * class has no method that removes these entries.
     */
    private final Map<String, Map<UUID, Long>> customCooldowns;
    
    public CooldownManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.cooldowns = new HashMap<>();
        this.customCooldowns = new HashMap<>();
    }
    
    /**
     * Checks if a player is on the main cooldown
     */
    public boolean isOnCooldown(Player player) {
        // Check permission bypass
        if (player.hasPermission("idleessentials.bypass.cooldown")) {
            return false;
        }
        
        // The length is read on every call, so a reload also changes the cooldown for timestamps
        // already stored.
        int cooldownSeconds = plugin.getConfigManager().getCooldown();
        if (cooldownSeconds <= 0) {
            return false;
        }
        
        Long lastRequest = cooldowns.get(player.getUniqueId());
        if (lastRequest == null) {
            return false;
        }
        
        // Elapsed time is truncated to whole seconds. With a 10 s cooldown, 9.9 s after
        // setCooldown elapsed is 9 and the player is still on cooldown. At 10.0 s elapsed is 10
        // and the check returns false.
        long elapsed = (System.currentTimeMillis() - lastRequest) / 1000;
        return elapsed < cooldownSeconds;
    }
    
    /**
     * Gets remaining time of the main cooldown
     */
    public int getRemainingCooldown(Player player) {
        // Unlike isOnCooldown, this skips the bypass permission and the zero-length check, so it
        // can report time for a player who bypasses. With a 10 s cooldown and 3.5 s elapsed it
        // returns 10 - 3 = 7, and expired time is clamped to 0.
        int cooldownSeconds = plugin.getConfigManager().getCooldown();
        
        Long lastRequest = cooldowns.get(player.getUniqueId());
        if (lastRequest == null) {
            return 0;
        }
        
        long elapsed = (System.currentTimeMillis() - lastRequest) / 1000;
        int remaining = cooldownSeconds - (int) elapsed;
        return Math.max(0, remaining);
    }
    
    /**
     * Sets the main cooldown
     */
    public void setCooldown(Player player) {
        // Overwrites any earlier timestamp, which restarts the cooldown from now.
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }
    
    /**
     * Removes the main cooldown
     */
    public void removeCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }
    
    /**
     * Clears all main cooldowns
     */
    public void clearAllCooldowns() {
        cooldowns.clear();
    }
    
    /**
     * Checks if a player is on cooldown for a custom cooldown type
     */
    public boolean isOnCooldown(Player player, String type, long cooldownSeconds) {
        // computeIfAbsent creates an empty map for an unseen type even on a check. The length is
        // not stored, so the same type checked with different lengths gives different answers. No
        // bypass permission applies here.
        Map<UUID, Long> typeCooldowns = customCooldowns.computeIfAbsent(type, k -> new HashMap<>());
        
        Long lastUse = typeCooldowns.get(player.getUniqueId());
        if (lastUse == null) {
            return false;
        }
        
        long elapsed = (System.currentTimeMillis() - lastUse) / 1000;
        return elapsed < cooldownSeconds;
    }
    
    /**
     * Gets remaining cooldown time for a custom cooldown type
     */
    public long getRemainingCooldown(Player player, String type, long cooldownSeconds) {
        Map<UUID, Long> typeCooldowns = customCooldowns.get(type);
        if (typeCooldowns == null) {
            return 0;
        }
        
        Long lastUse = typeCooldowns.get(player.getUniqueId());
        if (lastUse == null) {
            return 0;
        }
        
        long elapsed = (System.currentTimeMillis() - lastUse) / 1000;
        // Uses the same truncation as the main check: with a 3600 s length and 100.7 s elapsed,
        // this returns 3600 - 100 = 3500.
        long remaining = cooldownSeconds - elapsed;
        return Math.max(0, remaining);
    }
    
    /**
     * Sets cooldown for a custom cooldown type
     */
    public void setCooldown(Player player, String type) {
        // Replaces any earlier time for this player and type, so calling it again restarts that
        // type's cooldown.
        customCooldowns.computeIfAbsent(type, k -> new HashMap<>())
                       .put(player.getUniqueId(), System.currentTimeMillis());
    }
}
