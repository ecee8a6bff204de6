/*
 * Refuses a teleport request sent to the sender, picked by requester name or, with no arguments,
 * the latest one. The "--safety <name>" form is what the CANCEL button on the accept command's
 * safety warning runs. It refuses the same way and only changes the wording. Refusing removes the
 * request, messages both players and plays the cancel sound.
 */
package com.norrivex.essentials.commands.tpa;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.TeleportRequest;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPDenyCommand implements CommandExecutor {
    
    private final IdleEssentials plugin;
    
    public TPDenyCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }
        
        if (!player.hasPermission("idleessentials.deny")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }
        
        TeleportRequest request = null;
        
        // Check if this is a safety denial
        if (args.length >= 1) {
            String arg = args[0];
            
            // If this safety form finds no player or no request, control falls through to the
            // plain name lookup below with "--safety" itself used as the name.
            if (arg.equals("--safety") && args.length >= 2) {
                Player requester = Bukkit.getPlayer(args[1]);
                if (requester != null) {
                    request = plugin.getRequestManager().getRequest(requester, player);
                    if (request != null) {
                        // Returns right away because the refusal is already done, which keeps it
                        // from being handled a second time below.
                        denyRequest(request, player, true);
                        return true;
                    }
                }
            }
            
            // Deny a specific player's request
            Player requester = Bukkit.getPlayer(arg);
            // An unknown or offline name leaves request null, which ends in the "no pending
            // requests" error.
            if (requester != null) {
                request = plugin.getRequestManager().getRequest(requester, player);
            }
        } else {
            // Deny the most recent request
            request = plugin.getRequestManager().getLatestRequest(player);
        }
        
        if (request == null) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have any pending teleport requests!"));
            return true;
        }
        
        denyRequest(request, player, false);
        return true;
    }
    
    /**
     * safetyDeny only picks the message wording. Removal and sounds are the same either way.
     */
    private void denyRequest(TeleportRequest request, Player denier, boolean safetyDeny) {
        Player requester = request.getRequester();
        Player target = request.getTarget();
        
        // The request is removed before any message, so it cannot be accepted after this point.
        plugin.getRequestManager().removeRequest(request);
        
        String errorColor = plugin.getConfigManager().getErrorColor();
        
        if (safetyDeny) {
            denier.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Safety first! Teleport cancelled."));
        } else {
            denier.sendMessage(plugin.format(errorColor + "✖ Teleport request denied."));
        }
        
        // An offline requester gets neither the message nor the sound. The denier always gets a
        // message, and also the sound when sounds are on.
        if (requester.isOnline()) {
            if (safetyDeny) {
                requester.sendMessage(plugin.format(errorColor + "✖ " + target.getName() + " cancelled the teleport for safety reasons."));
            } else {
                requester.sendMessage(plugin.format(errorColor + "✖ " + target.getName() + " denied your teleport request."));
            }
            if (plugin.getConfigManager().isUseSounds()) {
                requester.playSound(requester.getLocation(), plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
            }
        }
        
        if (plugin.getConfigManager().isUseSounds()) {
            denier.playSound(denier.getLocation(), plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
        }
    }
}
