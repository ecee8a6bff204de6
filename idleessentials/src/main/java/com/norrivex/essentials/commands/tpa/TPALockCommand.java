/*
 * Checks the sender and permission, then flips the lock state held in SafetyManager, which stores
 * the lock and decides what counts as near it.
 */
package com.norrivex.essentials.commands.tpa;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /tpalock: marks the sender's current position as safe, so the safety check passes a
 * teleport of theirs near it; run again while a lock is held, it removes the lock.
 */
public class TPALockCommand implements CommandExecutor {

    private final IdleEssentials plugin;

    public TPALockCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("idleessentials.lock")) {
            player.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }

        // Whether a lock is currently held picks the branch, so one command both sets and clears
        // the lock.
        if (plugin.getSafetyManager().hasPositionLock(player)) {
            plugin.getSafetyManager().removePositionLock(player);
            player.sendMessage(plugin.format(
                    plugin.getConfigManager().getInfoColor() + "ℹ Position lock removed."));
        } else {
            // The seconds in the message are read from ConfigManager; this command starts no timer
            // of its own, and how long the lock lasts is up to SafetyManager.
            plugin.getSafetyManager().lockPosition(player, player.getLocation());
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() +
                    "✔ Position locked as safe for " + plugin.getConfigManager().getPositionLockRememberTime() + " seconds."));
        }
        return true;
    }
}
