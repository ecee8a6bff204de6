package com.norrivex.tpa.commands;

import com.norrivex.tpa.IdleTPA;
import com.norrivex.tpa.TeleportRequest;
import com.norrivex.tpa.managers.SafetyManager;
import com.norrivex.tpa.util.MessageUtil;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the /tpaccept command for accepting teleport requests.
 */
public class TPAcceptCommand implements CommandExecutor {

    private final IdleTPA plugin;

    public TPAcceptCommand(IdleTPA plugin) {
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
        if (!target.hasPermission("idletpa.accept")) {
            target.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }

        TeleportRequest request = null;

        // "--confirm-safety <id>" comes from the PROCEED button of the safety warning: the request
        // with that id is marked confirmed, so the safety check below lets it through. An id that
        // is not a UUID or names no request ends in the "no pending requests" error.
        if (args.length >= 2 && args[0].equals("--confirm-safety")) {
            request = findConfirmedRequest(args[1]);
        } else if (args.length >= 1) {
            // Specific request from a player
            Player requester = Bukkit.getPlayer(args[0]);
            if (requester != null) {
                // A name that matches no online player leaves request null, so the sender gets the
                // generic "no pending requests" error rather than a separate "player not found"
                // message.
                request = plugin.getRequestManager().getRequest(requester, target);
            }
        } else {
            // Accept latest request
            request = plugin.getRequestManager().getLatestRequest(target);
        }

        // Check if request exists
        if (request == null) {
            target.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ You don't have any pending teleport requests!"));
            return true;
        }

        // Check if request is expired
        // An expired request is removed here so it cannot be found and accepted on a later
        // attempt. The timeout value is passed through to the request's own isExpired check.
        if (request.isExpired(plugin.getConfigManager().getTimeout())) {
            plugin.getRequestManager().removeRequest(request);
            target.sendMessage(plugin.format(
                    plugin.getConfigManager().getErrorColor() + "✖ This teleport request has expired!"));
            return true;
        }

        // Determine destination
        Location destination = request.getDestination();
        // For TPAHERE the teleporting player is the target, otherwise it is the requester. The
        // safety bypass permission is checked on whoever actually moves, not on the player who
        // typed the command.
        Player teleportingPlayer = request.getTeleportingPlayer();

        // Safety check if enabled
        if (plugin.getConfigManager().isSafetyEnabled() && !teleportingPlayer.hasPermission("idletpa.bypass.safety")) {
            SafetyManager.SafetyReport report = plugin.getSafetyManager().checkSafety(destination, teleportingPlayer);

            // An unsafe report blocks the teleport only while confirmation is required and the
            // request is not yet confirmed. With confirmation turned off, an unsafe destination
            // falls through and the teleport goes ahead.
            if (!report.isSafe()) {
                // Check if safety confirmation is required and not already confirmed
                if (plugin.getConfigManager().isRequireSafetyConfirmation() && !request.isSafetyConfirmed()) {
                    // Show safety warning and ask for confirmation
                    sendSafetyWarning(target, request, report);
                    // The request stays stored so that a later /tpaccept or /tpdeny can still find
                    // it.
                    return true; // Don't proceed with teleport yet
                }
            }
        }

        // Accept the request
        acceptRequest(request);
        return true;
    }

    /**
     * The request with this id, marked as safety-confirmed; null when there is none.
     */
    private TeleportRequest findConfirmedRequest(String requestId) {
        TeleportRequest request;
        try {
            request = plugin.getRequestManager().getRequestById(UUID.fromString(requestId));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (request != null) {
            request.setSafetyConfirmed(true);
        }
        return request;
    }

    /**
     * Sends a safety warning message with confirmation buttons.
     */
    private void sendSafetyWarning(Player target, TeleportRequest request,
                                   SafetyManager.SafetyReport report) {
        Player requester = request.getRequester();
        boolean isTpaHere = request.getType() == TeleportRequest.RequestType.TPAHERE;

        String warningColor = plugin.getConfigManager().getWarningColor();
        String errorColor = plugin.getConfigManager().getErrorColor();
        String infoColor = plugin.getConfigManager().getInfoColor();

        // Alert sound and effect
        if (plugin.getConfigManager().isUseSounds()) {
            target.playSound(target.getLocation(),
                    plugin.getConfigManager().getSafetyWarningSound(), 1.0f, 0.5f);
        }
        if (plugin.getConfigManager().isUseParticles()) {
            target.spawnParticle(plugin.getConfigManager().getSafetyWarningParticle(),
                    request.getDestination(), 30, 1, 1, 1, 0.1);
        }

        // Header with red alert styling
        target.sendMessage(plugin.format(""));
        target.sendMessage(plugin.format(errorColor + "╔═══════════════════════════════════╗"));
        target.sendMessage(plugin.format(errorColor + "║ " + warningColor + "⚠ SAFETY WARNING ⚠" + errorColor + "              ║"));
        target.sendMessage(plugin.format(errorColor + "╠═══════════════════════════════════╣"));
        // The one who moves is named: in the TPAHERE case that is the accepting target, shown as
        // "You"; for a normal TPA it is the requester.
        String playerName = isTpaHere ? "You" : requester.getName();
        target.sendMessage(plugin.format(errorColor + "║ " + infoColor + playerName + " may be in danger!" + errorColor + "          ║"));

        // Show detailed danger info if enabled
        if (plugin.getConfigManager().isDetailedWarnings()) {
            target.sendMessage(plugin.format(errorColor + "╠═══════════════════════════════════╣"));
            target.sendMessage(plugin.format(errorColor + "║ " + warningColor + "Detected dangers:" + errorColor + "                  ║"));
            for (SafetyManager.SafetyReport.DangerInfo danger : report.getDangers()) {
                String dangerLine = "  • " + danger.type().getDisplayName() + ": " + danger.description();
                // Danger lines have no right-hand padding, so unlike the fixed header rows they do
                // not close the box border.
                target.sendMessage(plugin.format(errorColor + "║ " + infoColor + dangerLine + errorColor));
            }
        }

        target.sendMessage(plugin.format(errorColor + "╠═══════════════════════════════════╣"));

        // Confirmation buttons
        Component buttons = Component.empty()
                .append(plugin.format(errorColor + "║ "))
                .append(createConfirmSafetyButton(request))
                .append(plugin.format(infoColor + "  |  "))
                .append(createCancelSafetyButton(request))
                .append(plugin.format(errorColor + " ║"));
        target.sendMessage(buttons);

        target.sendMessage(plugin.format(errorColor + "╚═══════════════════════════════════╝"));
        target.sendMessage(plugin.format(infoColor + "  Teleport will proceed after confirmation"));
        target.sendMessage(plugin.format(""));
    }

    /**
     * Creates a confirm safety button.
     */
    private Component createConfirmSafetyButton(TeleportRequest request) {
        String warningColor = plugin.getConfigManager().getWarningColor();
        String hover = "Click to PROCEED despite the warning";
        // The colour code is converted to MiniMessage before parsing, so config colours in the
        // legacy format still render.
        return plugin.getMiniMessage().deserialize(
                MessageUtil.translateColorsToMiniMessage(warningColor + "[ ⚠ PROCEED ]"))
                .clickEvent(ClickEvent.runCommand(
                        "/tpaccept --confirm-safety " + request.getRequestId().toString()))
                .hoverEvent(HoverEvent.showText(
                        plugin.getMiniMessage().deserialize(
                                MessageUtil.translateColorsToMiniMessage(hover))));
    }

    /**
     * Creates a cancel safety button.
     */
    private Component createCancelSafetyButton(TeleportRequest request) {
        String errorColor = plugin.getConfigManager().getErrorColor();
        String hover = "Click to CANCEL and stay safe";
        return plugin.getMiniMessage().deserialize(
                MessageUtil.translateColorsToMiniMessage(errorColor + "[ ✖ CANCEL ]"))
                .clickEvent(ClickEvent.runCommand(
                        "/tpdeny --safety " + request.getRequester().getName()))
                .hoverEvent(HoverEvent.showText(
                        plugin.getMiniMessage().deserialize(
                                MessageUtil.translateColorsToMiniMessage(hover))));
    }

    /**
     * Accepts a request and starts the teleport process.
     */
    private void acceptRequest(TeleportRequest request) {
        Player requester = request.getRequester();
        Player target = request.getTarget();
        boolean isTpaHere = request.getType() == TeleportRequest.RequestType.TPAHERE;

        // Send acceptance messages
        String acceptMsg = plugin.getConfigManager().getSuccessColor() + "✔ Teleport request accepted!";
        // In TPAHERE the target moves to the requester. In a normal TPA the requester moves to the
        // target, so the two messages swap roles.
        if (isTpaHere) {
            requester.sendMessage(plugin.format(acceptMsg + " " + target.getName() + " will teleport to you."));
            target.sendMessage(plugin.format(acceptMsg + " Teleporting to " + requester.getName() + "..."));
        } else {
            requester.sendMessage(plugin.format(acceptMsg + " Teleporting to " + target.getName() + "..."));
            target.sendMessage(plugin.format(acceptMsg + " " + requester.getName() + " is teleporting to you."));
        }

        // Play sound
        if (plugin.getConfigManager().isUseSounds()) {
            requester.playSound(requester.getLocation(),
                    plugin.getConfigManager().getTeleportStartSound(), 1.0f, 1.0f);
            target.playSound(target.getLocation(),
                    plugin.getConfigManager().getTeleportStartSound(), 1.0f, 1.0f);
        }

        // Initiate teleport
        plugin.getTeleportManager().initiateTeleport(request);
    }
}
