/*
 * Lets a player withdraw the teleport request they sent, taking no arguments. It looks up the
 * sender's outgoing request, removes it through the request manager and tells the sender. If the
 * target is still online, it tells the target too, and the sender hears the cancel sound when
 * sounds are enabled.
 */
package com.norrivex.essentials.commands.tpa;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.TeleportRequest;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPCancelCommand implements CommandExecutor {
    
    private final IdleEssentials plugin;
    
    public TPCancelCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }
        
        if (!player.hasPermission("idleessentials.cancel")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }
        
        // Get outgoing request
        TeleportRequest request = plugin.getRequestManager().getOutgoingRequest(player);
        
        // There is nothing to cancel unless the sender has an outgoing request in the request
        // manager.
        if (request == null) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have any pending outgoing teleport requests!"));
            return true;
        }
        
        Player target = request.getTarget();
        
        // Remove request
        plugin.getRequestManager().removeRequest(request);
        
        String cancelMsg = plugin.getConfigManager().getErrorColor() + "✖ Teleport request to " + 
                          plugin.getConfigManager().getSecondaryColor() + target.getName() + 
                          plugin.getConfigManager().getErrorColor() + " cancelled.";
        player.sendMessage(plugin.format(cancelMsg));
        
        // The sender's message always names the target, but the target is only told while online.
        if (target.isOnline()) {
            String targetMsg = plugin.getConfigManager().getInfoColor() + "ℹ " + 
                              plugin.getConfigManager().getSecondaryColor() + player.getName() + 
                              plugin.getConfigManager().getInfoColor() + " cancelled their teleport request.";
            target.sendMessage(plugin.format(targetMsg));
        }
        
        if (plugin.getConfigManager().isUseSounds()) {
            // The same cancel sound at pitch 0.5 is used by the deny command, so cancelling and
            // denying sound alike.
            player.playSound(player.getLocation(), plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
        }
        
        return true;
    }
}
