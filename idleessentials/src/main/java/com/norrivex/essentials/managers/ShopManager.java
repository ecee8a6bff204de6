/*
 * Sells extra home and warp slots by coordinating the plugin's home, warp, economy and config
 * managers. Each purchase follows the same order: refuse if the slot cap is reached, look up the
 * next slot's price, refuse if the balance is short, withdraw the price, then grant the slot and
 * tell the player how many unused slots they now have. The remaining getters hand price and
 * slot-cap lookups to those managers.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.entity.Player;

public class ShopManager {
    
    private final IdleEssentials plugin;
    
    public ShopManager(IdleEssentials plugin) {
        this.plugin = plugin;
    }
    
    public void reload() {
    }
    
    /**
     * Purchase an additional home slot
     */
    public boolean buyHomeSlot(Player player) {
        // The cap check comes before pricing, so a player at the cap gets no price quote.
        if (!plugin.getHomeManager().canPurchaseMoreHomes(player.getUniqueId())) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + 
                "✖ You have reached the maximum number of homes!"));
            return false;
        }
        
        // The price is read before the withdrawal and slot grant, so it is the cost of the slot
        // being bought, not of the one after it.
        int cost = plugin.getHomeManager().getNextHomeCost(player.getUniqueId());
        
        if (!plugin.getEconomyManager().hasEnough(player, cost)) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + 
                "✖ You don't have enough money! Cost: " + plugin.getEconomyManager().formatCurrency(cost)));
            return false;
        }
        
        // The slot is granted only if the withdrawal reports success; a failed withdrawal returns
        // false without any message.
        if (plugin.getEconomyManager().removeBalance(player, cost)) {
            plugin.getHomeManager().addHomeSlot(player.getUniqueId());
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + 
                "✔ You purchased an additional home slot for " + plugin.getEconomyManager().formatCurrency(cost)));
            // Unused homes after the purchase: the new limit minus homes already set. Example:
            // limit 4 with 2 homes gives 2.
            int remaining = plugin.getHomeManager().getMaxHomes(player.getUniqueId()) - 
                           plugin.getHomeManager().getHomeCount(player.getUniqueId());
            player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor() + 
                "You now have " + remaining + " available home slots."));
            return true;
        }
        
        return false;
    }
    
    /**
     * Purchase an additional warp slot
     */
    public boolean buyWarpSlot(Player player) {
        // Same flow as buyHomeSlot, using the warp manager's cap, cost and counts.
        if (!plugin.getWarpManager().canPurchaseMoreWarps(player.getUniqueId())) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + 
                "✖ You have reached the maximum number of warps!"));
            return false;
        }
        
        int cost = plugin.getWarpManager().getNextWarpCost(player.getUniqueId());
        
        if (!plugin.getEconomyManager().hasEnough(player, cost)) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + 
                "✖ You don't have enough money! Cost: " + plugin.getEconomyManager().formatCurrency(cost)));
            return false;
        }
        
        if (plugin.getEconomyManager().removeBalance(player, cost)) {
            plugin.getWarpManager().addWarpSlot(player.getUniqueId());
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + 
                "✔ You purchased an additional warp slot for " + plugin.getEconomyManager().formatCurrency(cost)));
            // Counts only this player's own warps against their limit.
            int remaining = plugin.getWarpManager().getMaxWarps(player.getUniqueId()) - 
                           plugin.getWarpManager().getPlayerWarpCount(player.getUniqueId());
            player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor() + 
                "You now have " + remaining + " available warp slots."));
            return true;
        }
        
        return false;
    }
    
    /**
     * Get the cost for the next home slot
     */
    public int getNextHomeCost(Player player) {
        // Pure lookup, with no affordability or cap check.
        return plugin.getHomeManager().getNextHomeCost(player.getUniqueId());
    }
    
    /**
     * Get the cost for the next warp slot
     */
    public int getNextWarpCost(Player player) {
        return plugin.getWarpManager().getNextWarpCost(player.getUniqueId());
    }
    
    /**
     * Get remaining home slots for a player
     */
    public int getRemainingHomeSlots(Player player) {
        // Slots still for sale: the shop's cap less the player's limit. The result can be negative
        // if the cap is lowered below a limit already bought, because nothing clamps it.
        return plugin.getConfigManager().getMaxHomes() - 
               plugin.getHomeManager().getMaxHomes(player.getUniqueId());
    }
    
    /**
     * Get remaining warp slots for a player
     */
    public int getRemainingWarpSlots(Player player) {
        // Same calculation as for homes, using the configured warp cap and the player's current
        // warp limit.
        return plugin.getConfigManager().getMaxWarps() - 
               plugin.getWarpManager().getMaxWarps(player.getUniqueId());
    }

    public void saveAll() {
        
    }
}
