/*
 * Handles accepting a pending teleport request. It first finds the request, by safety-confirm id,
 * by requester name or as the player's most recent one, and removes it if it has expired. It may
 * then stop at a clickable safety warning before passing the request to the teleport manager. The
 * warning's PROCEED button reruns this command with "--confirm-safety" and the request id, which
 * marks the request confirmed so the second pass goes past the warning. Its CANCEL button runs the
 * deny command with "--safety" and the requester's name. Every lookup and removal goes through the
 * plugin's request manager, which the cancel and deny commands also use.
 */
package com.norrivex.essentials.commands.tpa;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.TeleportRequest;
import com.norrivex.essentials.managers.SafetyManager;
import com.norrivex.essentials.util.MessageUtil;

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

public class TPAcceptCommand implements CommandExecutor {
    
    private final IdleEssentials plugin;
    
    public TPAcceptCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a player can accept, since every request lookup below uses the sender as the
        // target.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }
        
        if (!player.hasPermission("idleessentials.accept")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }
        
        TeleportRequest request = null;
        
        // "--confirm-safety <id>" comes from the PROCEED button of the safety warning: the request
        // with that id is marked confirmed, so the safety check below lets it through. An id that
        // is not a UUID or names no request ends in the "no pending requests" error.
        if (args.length >= 2 && args[0].equals("--confirm-safety")) {
            request = findConfirmedRequest(args[1]);
        } else if (args.length >= 1) {
            // If a player name is specified, accept their request
            Player requester = Bukkit.getPlayer(args[0]);
            // Bukkit.getPlayer only finds online players, so an unknown or offline name leaves
            // request null and leads to the shared "no pending requests" error.
            if (requester != null) {
                // The lookup takes the named player as requester and the sender as target, so it
                // only finds a request that was sent to this player.
                request = plugin.getRequestManager().getRequest(requester, player);
            }
        } else {
            // Otherwise, accept the most recent request
            request = plugin.getRequestManager().getLatestRequest(player);
        }
        
        if (request == null) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have any pending teleport requests!"));
            return true;
        }
        
        // Check if request expired
        if (request.isExpired(plugin.getConfigManager().getTimeout())) {
            plugin.getRequestManager().removeRequest(request);
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This teleport request has expired!"));
            return true;
        }
        
        // Safety check
        Location destination = request.getDestination();
        // The safety check and the bypass permission apply to the player who will move, who may
        // not be the player accepting.
        Player teleportingPlayer = request.getTeleportingPlayer();
        
        if (plugin.getConfigManager().isSafetyEnabled() && 
            !teleportingPlayer.hasPermission("idleessentials.bypass.safety")) {
            
            SafetyManager.SafetyReport report = plugin.getSafetyManager().checkSafety(destination, teleportingPlayer);
            
            // The warning appears only when all three hold: the report is unsafe, confirmation is
            // required, and the request is not yet confirmed. For example, with safety on but
            // confirmation off, an unsafe destination still teleports without a prompt.
            if (!report.isSafe() && plugin.getConfigManager().isRequireSafetyConfirmation() && !request.isSafetyConfirmed()) {
                sendSafetyWarning(player, request, report);
                return true;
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
            // Setting the flag on the found request is what lets the confirmation check in
            // onCommand pass on this run.
            request.setSafetyConfirmed(true);
        }
        return request;
    }
    
    /**
     * Sent only to the accepting player. Sound, particles and the boxed text each depend on their
     * own config switch, apart from the box itself.
     */
    private void sendSafetyWarning(Player target, TeleportRequest request, SafetyManager.SafetyReport report) {
        Player requester = request.getRequester();
        boolean isTpaHere = request.getType() == TeleportRequest.RequestType.TPAHERE;
        
        String warningColor = plugin.getConfigManager().getWarningColor();
        String errorColor = plugin.getConfigManager().getErrorColor();
        String infoColor = plugin.getConfigManager().getInfoColor();
        
        // Play warning sound
        if (plugin.getConfigManager().isUseSounds()) {
            // A pitch of 0.5 plays the configured sound lower than normal, which sets it apart as
            // a warning.
            target.playSound(target.getLocation(), plugin.getConfigManager().getSafetyWarningSound(), 1.0f, 0.5f);
        }
        
        // Spawn warning particles at destination
        if (plugin.getConfigManager().isUseParticles()) {
            // Spawns 30 particles at the destination, spread up to 1 block on each axis with extra
            // speed 0.1. Player.spawnParticle shows them only to this player.
            target.spawnParticle(plugin.getConfigManager().getSafetyWarningParticle(), 
                request.getDestination(), 30, 1.0, 1.0, 1.0, 0.1);
        }
        
        target.sendMessage(plugin.format(""));
        target.sendMessage(plugin.format(errorColor + "╔══════════════════════════════════╗"));
        target.sendMessage(plugin.format(errorColor + "║ " + warningColor + "⚠ SAFETY WARNING ⚠" + errorColor + "              ║"));
        target.sendMessage(plugin.format(errorColor + "╠══════════════════════════════════╣"));
        
        // The one who moves is named: for TPAHERE that is the accepting target ("You"), for TPA
        // the requester.
        String playerName = isTpaHere ? "You" : requester.getName();
        target.sendMessage(plugin.format(errorColor + "║ " + infoColor + playerName + " may be in danger!" + errorColor + "          ║"));
        
        if (plugin.getConfigManager().isDetailedWarnings()) {
            target.sendMessage(plugin.format(errorColor + "╠══════════════════════════════════╣"));
            target.sendMessage(plugin.format(errorColor + "║ " + warningColor + "Detected dangers:" + errorColor + "                  ║"));
            
            // Each danger gets its own line. These lines have no padding or closing border, so the
            // box's right edge is left open beside them.
            for (SafetyManager.SafetyReport.DangerInfo danger : report.getDangers()) {
                String dangerLine = "  • " + danger.type().getDisplayName() + ": " + danger.description();
                target.sendMessage(plugin.format(errorColor + "║ " + infoColor + dangerLine + errorColor));
            }
        }
        
        target.sendMessage(plugin.format(errorColor + "╠══════════════════════════════════╣"));
        
        // Both buttons are joined into one component so they share a chat line while each keeps
        // its own click and hover action.
        Component confirmLine = Component.empty()
            .append(plugin.format(errorColor + "║ "))
            .append(createConfirmSafetyButton(request))
            .append(plugin.format(infoColor + "  |  "))
            .append(createCancelSafetyButton(request))
            .append(plugin.format(errorColor + " ║"));
        
        target.sendMessage(confirmLine);
        target.sendMessage(plugin.format(errorColor + "╚══════════════════════════════════╝"));
        target.sendMessage(plugin.format(infoColor + "  Teleport will proceed after confirmation"));
        target.sendMessage(plugin.format(""));
    }
    
    private Component createConfirmSafetyButton(TeleportRequest request) {
        String warningColor = plugin.getConfigManager().getWarningColor();
        String hover = "Click to PROCEED despite the warning";
        
        // Clicking runs "/tpaccept --confirm-safety <uuid>" as the clicking player, which comes
        // back into the "--confirm-safety" branch of onCommand.
        return plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(warningColor + "[ ⚠ PROCEED ]"))
            .clickEvent(ClickEvent.runCommand("/tpaccept --confirm-safety " + request.getRequestId().toString()))
            .hoverEvent(HoverEvent.showText(plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(hover))));
    }
    
    private Component createCancelSafetyButton(TeleportRequest request) {
        String errorColor = plugin.getConfigManager().getErrorColor();
        String hover = "Click to CANCEL and stay safe";
        
        return plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(errorColor + "[ ✖ CANCEL ]"))
            .clickEvent(ClickEvent.runCommand("/tpdeny --safety " + request.getRequester().getName()))
            .hoverEvent(HoverEvent.showText(plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(hover))));
    }
    
    /**
     * Each player gets a message whose wording depends on the request type, then the start sound
     * if sounds are on. The teleport itself, and anything done to the request afterwards, is left
     * to the teleport manager.
     */
    private void acceptRequest(TeleportRequest request) {
        Player requester = request.getRequester();
        Player target = request.getTarget();
        boolean isTpaHere = request.getType() == TeleportRequest.RequestType.TPAHERE;
        
        String successMsg = plugin.getConfigManager().getSuccessColor() + "✔ Teleport request accepted!";
        
        if (isTpaHere) {
            requester.sendMessage(plugin.format(successMsg + " " + target.getName() + " will teleport to you."));
            target.sendMessage(plugin.format(successMsg + " Teleporting to " + requester.getName() + "..."));
        } else {
            requester.sendMessage(plugin.format(successMsg + " Teleporting to " + target.getName() + "..."));
            target.sendMessage(plugin.format(successMsg + " " + requester.getName() + " is teleporting to you."));
        }
        
        if (plugin.getConfigManager().isUseSounds()) {
            requester.playSound(requester.getLocation(), plugin.getConfigManager().getTeleportStartSound(), 1.0f, 1.0f);
            target.playSound(target.getLocation(), plugin.getConfigManager().getTeleportStartSound(), 1.0f, 1.0f);
        }
        
        // Start the teleport
        plugin.getTeleportManager().initiateTeleport(request);
    }
}
