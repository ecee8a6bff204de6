/*
 * Denies an incoming teleport request in one of three forms. No argument denies the latest
 * incoming request, a player name denies that player's request to the sender, and "--safety
 * <name>" is the command run by the CANCEL button of the accept command's safety warning. Every
 * successful lookup ends in denyRequest, which removes the request from the request manager,
 * messages the denier and the online requester, and plays the cancel sound; the flag only switches
 * the wording.
 */
package com.norrivex.tpa.commands;

import com.norrivex.tpa.IdleTPA;
import com.norrivex.tpa.TeleportRequest;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /tpdeny command for denying teleport requests.
 */
public class TPDenyCommand implements CommandExecutor {

    private final IdleTPA plugin;

    public TPDenyCommand(IdleTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        Player target = (Player) sender;

        // Check permission
        if (!target.hasPermission("idletpa.deny")) {
            target.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }

        TeleportRequest request = null;

        // With arguments, the safety form is tried first and the plain name lookup runs only if it
        // did not already deny and return.
        if (args.length >= 1) {
            // Check if first arg is --safety flag
            String arg = args[0];

            // Example: "/tpdeny --safety Alex" with Alex online and a request from Alex to the
            // sender denies it with safety wording and returns. If Alex is offline or has no such
            // request, control falls through and "--safety" itself is looked up as a player name;
            // when that finds no request, the no-pending error below is shown.
            if (arg.equals("--safety") && args.length >= 2) {
                // Safety denial mode
                Player requester = Bukkit.getPlayer(args[1]);
                if (requester != null) {
                    request = plugin.getRequestManager().getRequest(requester, target);
                    if (request != null) {
                        // Deny and notify as safety cancellation
                        denyRequest(request, target, true);
                        return true;
                    }
                }
            }

            // Specific request from a player
            Player requester = Bukkit.getPlayer(arg);
            // Bukkit.getPlayer gives null when no online player matches, which leaves request null
            // and leads to the error message.
            if (requester != null) {
                request = plugin.getRequestManager().getRequest(requester, target);
            }
        } else {
            // Deny latest request
            request = plugin.getRequestManager().getLatestRequest(target);
        }

        // Check if request exists
        if (request == null) {
            // Reached when no argument form found a request, including an unknown or offline
            // player name.
            target.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have any pending teleport requests!"));
            return true;
        }

        // Deny the request
        denyRequest(request, target, false);

        return true;
    }

    /**
     * Denies a teleport request.
     *
     * @param request    The request to deny
     * @param denier     The player denying the request
     * @param safetyDeny Whether this is a safety-based cancellation
     */
    private void denyRequest(TeleportRequest request, Player denier, boolean safetyDeny) {
        // Both players are taken from the request before it is removed, so they stay available for
        // the messages.
        Player requester = request.getRequester();
        Player target = request.getTarget();

        // Remove request
        plugin.getRequestManager().removeRequest(request);

        // Send denial messages
        String errorColor = plugin.getConfigManager().getErrorColor();

        // A safety denial is confirmed in the success colour, while a plain denial uses the error
        // colour.
        if (safetyDeny) {
            denier.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() +
                    "✔ Safety first! Teleport cancelled."));
        } else {
            denier.sendMessage(plugin.format(errorColor + "✖ Teleport request denied."));
        }

        // The requester may have left since sending; offline requesters get neither message nor
        // sound.
        if (requester.isOnline()) {
            if (safetyDeny) {
                requester.sendMessage(plugin.format(errorColor + "✖ " + target.getName() +
                        " cancelled the teleport for safety reasons."));
            } else {
                requester.sendMessage(plugin.format(errorColor + "✖ " + target.getName() +
                        " denied your teleport request."));
            }

            if (plugin.getConfigManager().isUseSounds()) {
                requester.playSound(requester.getLocation(),
                        plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
            }
        }

        // The denier hears the cancel sound whenever sounds are enabled, whether or not the
        // requester is online.
        if (plugin.getConfigManager().isUseSounds()) {
            denier.playSound(denier.getLocation(),
                    plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
        }
    }
}
