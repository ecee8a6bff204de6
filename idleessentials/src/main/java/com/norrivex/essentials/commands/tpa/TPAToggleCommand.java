/*
 * Flips the sender's request-block flag in RequestManager and reports the state it ends in.
 */
package com.norrivex.essentials.commands.tpa;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /tpatoggle: turns blocking of incoming teleport requests on or off for the sender.
 */
public class TPAToggleCommand implements CommandExecutor {

    private final IdleEssentials plugin;

    public TPAToggleCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a player has a UUID to key the flag by, so other senders are turned away before any
        // RequestManager call.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("idleessentials.toggle")) {
            player.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }

        // The state is read back after toggling rather than predicted, so the message matches what
        // RequestManager now holds; the flag is keyed by UUID and so follows the player across
        // name changes.
        plugin.getRequestManager().toggleBlock(player.getUniqueId());

        if (plugin.getRequestManager().isBlocked(player.getUniqueId())) {
            player.sendMessage(plugin.format(
                    plugin.getConfigManager().getWarningColor() + "⚠ Teleport requests are now disabled."));
        } else {
            player.sendMessage(plugin.format(
                    plugin.getConfigManager().getSuccessColor() + "✔ Teleport requests are now enabled."));
        }
        return true;
    }
}
