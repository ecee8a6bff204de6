/*
 * Tracks, per player UUID, the time of the last request in epoch milliseconds and compares it with
 * the configured cooldown in whole seconds. Callers record a request with setCooldown and then ask
 * isOnCooldown or getRemainingCooldown; entries stay until removed or cleared.
 */
package com.norrivex.tpa.managers;

import com.norrivex.tpa.IdleTPA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class CooldownManager {
    private final IdleTPA plugin;
    private final Map<UUID, Long> cooldowns;

    public CooldownManager(IdleTPA plugin) {
        this.plugin = plugin;
        this.cooldowns = new HashMap<>();
    }

    public boolean isOnCooldown(Player player) {
        if (player.hasPermission("idletpa.bypass.cooldown")) {
            return false;
        }

        int cooldownSeconds = plugin.getConfigManager().getCooldown();
        if (cooldownSeconds <= 0) {
            return false;
        }

        Long lastRequest = cooldowns.get(player.getUniqueId());
        if (lastRequest == null) {
            return false;
        }

        // Integer division floors to whole seconds: with a 10 second cooldown, 9.9 seconds elapsed
        // gives 9, so the player is still on cooldown.
        long elapsed = (System.currentTimeMillis() - lastRequest) / 1000;
        return elapsed < cooldownSeconds;
    }

    /**
     * Skips the bypass-permission and disabled-cooldown checks of isOnCooldown and clamps at zero,
     * so 3.5 seconds after a request with a cooldown of 10 it returns 7.
     */
    public int getRemainingCooldown(Player player) {
        int cooldownSeconds = plugin.getConfigManager().getCooldown();
        Long lastRequest = cooldowns.get(player.getUniqueId());

        if (lastRequest == null) {
            return 0;
        }

        long elapsed = (System.currentTimeMillis() - lastRequest) / 1000;
        int remaining = cooldownSeconds - (int) elapsed;
        return Math.max(0, remaining);
    }

    public void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public void removeCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }

    public void clearAllCooldowns() {
        cooldowns.clear();
    }
}
