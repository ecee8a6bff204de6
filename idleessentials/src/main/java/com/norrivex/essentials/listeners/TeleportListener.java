/*
 * Forwards every player move event, and every damage event on a player, to TeleportManager, which
 * holds the countdown state and decides whether to cancel.
 */
package com.norrivex.essentials.listeners;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Hands movement and damage to TeleportManager, which cancels a running countdown.
 */
public class TeleportListener implements Listener {

    private final IdleEssentials plugin;

    public TeleportListener(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        plugin.getTeleportManager().checkMovement(event.getPlayer());
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player) {
            plugin.getTeleportManager().checkDamage(player);
        }
    }
}
