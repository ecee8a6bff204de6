/*
 * Withdraws the sender's own pending outgoing teleport request. After the player-only and
 * permission checks it asks the request manager for the sender's outgoing request, removes it,
 * then tells the sender and, if still online, the target. Every exit returns true, so Bukkit never
 * prints the command's usage text, even on errors.
 */
package com.norrivex.tpa.commands;

import com.norrivex.tpa.IdleTPA;
import com.norrivex.tpa.TeleportRequest;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles cancelling outgoing teleport requests.
 */
public class TPCancelCommand implements CommandExecutor {

    /**
     * Shared plugin instance that supplies the config colours and sounds, the request manager and
     * the message formatter.
     */
    private final IdleTPA plugin;

    public TPCancelCommand(IdleTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Requests are looked up by Player, so the console and other non-player senders are turned
        // away first.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        Player player = (Player) sender;

        // Check permission
        if (!player.hasPermission("idletpa.cancel")) {
            player.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }

        // Get outgoing request
        TeleportRequest request = plugin.getRequestManager().getOutgoingRequest(player);

        // Check if request exists
        if (request == null) {
            player.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have any pending outgoing teleport requests!"));
            return true;
        }

        // The target is read from the request before removal so the messages below can still name
        // it.
        Player target = request.getTarget();

        // Cancel the request
        plugin.getRequestManager().removeRequest(request);

        // Notify player
        String cancelMsg = plugin.getConfigManager().getErrorColor() + "✖ Teleport request to " +
                plugin.getConfigManager().getSecondaryColor() + target.getName() +
                plugin.getConfigManager().getErrorColor() + " cancelled.";
        player.sendMessage(plugin.format(cancelMsg));

        // Notify target if online
        if (target.isOnline()) {
            String targetMsg = plugin.getConfigManager().getInfoColor() + "ℹ " +
                    plugin.getConfigManager().getSecondaryColor() + player.getName() +
                    plugin.getConfigManager().getInfoColor() + " cancelled their teleport request.";
            target.sendMessage(plugin.format(targetMsg));
        }

        // Play sound
        if (plugin.getConfigManager().isUseSounds()) {
            player.playSound(player.getLocation(),
                    plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
        }

        return true;
    }
}
