/*
 * Handles /tpahere, where the sender asks another player to come to them. The checks run in the
 * same order as for /tpa (player sender, own permission, argument, online target, not self, target
 * not blocking, cooldown, world rule), with no distance limit. The request manager is then asked
 * for a TPAHERE request, and the cooldown starts only once that request exists. The target sees a
 * boxed notice whose buttons run /tpaccept or /tpdeny with the requester's name. With this type,
 * the target is the player who moves, to the requester's location saved at request time.
 */
package com.norrivex.tpa.commands;

import com.norrivex.tpa.IdleTPA;
import com.norrivex.tpa.TeleportRequest;
import com.norrivex.tpa.util.MessageUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPAHereCommand implements CommandExecutor {
    
    private final IdleTPA plugin;
    
    public TPAHereCommand(IdleTPA plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Returns true on every path, so Bukkit never prints the usage text. Each rejection sends its
     * own message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }
        
        Player requester = (Player) sender;
        
        if (!requester.hasPermission("idletpa.tpahere")) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }
        
        if (args.length < 1) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Usage: /tpahere <player>"));
            return true;
        }
        
        // Null when no player matches the name. The isOnline test turns away a handle that is no
        // longer online.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Player not found or offline: " + args[0]));
            return true;
        }
        
        if (target.equals(requester)) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You can't request yourself to teleport!"));
            return true;
        }
        
        if (plugin.getRequestManager().isBlocked(target.getUniqueId())) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ " + target.getName() + " has teleport requests disabled!"));
            return true;
        }
        
        // Checked before any request is created, so a sender still cooling down cannot create one
        // through this command.
        if (plugin.getCooldownManager().isOnCooldown(requester)) {
            int remaining = plugin.getCooldownManager().getRemainingCooldown(requester);
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Please wait " + remaining + " seconds before sending another request!"));
            return true;
        }
        
        // Cross world check
        if (!plugin.getConfigManager().isAllowCrossWorld()) {
            // Applies only when cross-world teleport is disabled. Otherwise players in any worlds
            // may be paired.
            if (!requester.getWorld().equals(target.getWorld())) {
                requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Cross-world teleportation is disabled!"));
                return true;
            }
        }
        
        // The TPAHERE type makes the target the moving player and the requester's snapshot the
        // destination.
        if (!plugin.getRequestManager().createRequest(requester, target, TeleportRequest.RequestType.TPAHERE)) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Failed to create request. Target may have too many pending requests."));
            return true;
        }
        
        // Started only after a successful create, so a refused request does not block a retry.
        plugin.getCooldownManager().setCooldown(requester);
        
        String successMsg = plugin.getConfigManager().getSuccessColor() + "✔ Requested " + 
                          plugin.getConfigManager().getSecondaryColor() + target.getName() + 
                          plugin.getConfigManager().getInfoColor() + " to teleport to you (Expires in " + 
                          plugin.getConfigManager().getTimeout() + "s)";
        requester.sendMessage(plugin.format(successMsg));
        
        if (plugin.getConfigManager().isUseSounds()) {
            requester.playSound(requester.getLocation(), plugin.getConfigManager().getRequestSendSound(), 1.0f, 1.0f);
        }
        
        // This phrase follows the requester's name in the notice box.
        sendRequestMessage(target, requester, "wants you to teleport to them");
        
        if (plugin.getConfigManager().isUseSounds()) {
            target.playSound(target.getLocation(), plugin.getConfigManager().getRequestReceiveSound(), 1.0f, 1.0f);
        }
        
        return true;
    }
    
    /**
     * Sends the target a framed notice: a blank line, the titled box with the requester line, one
     * combined button row, the closing border, a hint naming the typed commands, then another
     * blank line.
     */
    private void sendRequestMessage(Player target, Player requester, String action) {
        String primaryColor = plugin.getConfigManager().getPrimaryColor();
        String secondaryColor = plugin.getConfigManager().getSecondaryColor();
        String infoColor = plugin.getConfigManager().getInfoColor();
        
        target.sendMessage(plugin.format(""));
        target.sendMessage(plugin.format(primaryColor + "╔═══════════════════════════════════╗"));
        target.sendMessage(plugin.format(primaryColor + "║ " + secondaryColor + "✦ NEW TELEPORT REQUEST ✦" + primaryColor + "         ║"));
        target.sendMessage(plugin.format(primaryColor + "╠═══════════════════════════════════╣"));
        target.sendMessage(plugin.format(primaryColor + "║ " + infoColor + requester.getName() + " " + action + primaryColor + " ║"));
        target.sendMessage(plugin.format(primaryColor + "╠═══════════════════════════════════╣"));
        
        // Assembled as a single Component so the border fragments and both clickable buttons stay
        // together on one chat line.
        Component buttonLine = Component.empty()
                .append(plugin.format(primaryColor + "║ "))
                .append(createAcceptButton(requester))
                .append(plugin.format(infoColor + "  |  "))
                .append(createDenyButton(requester))
                .append(plugin.format(primaryColor + "      ║"));
        target.sendMessage(buttonLine);
        
        target.sendMessage(plugin.format(primaryColor + "╚═══════════════════════════════════╝"));
        target.sendMessage(plugin.format(infoColor + "  Click a button or use: " + secondaryColor + "/tpaccept" + infoColor + " | " + secondaryColor + "/tpdeny"));
        target.sendMessage(plugin.format(""));
    }
    
    /**
     * The hover text tells the target that accepting moves them to the requester. Clicking runs
     * /tpaccept with the requester's name, so the accept names this sender's request.
     */
    private Component createAcceptButton(Player requester) {
        String acceptHover = plugin.getConfigManager().getSuccessColor() + "Click to accept and teleport to " + requester.getName();
        
        return plugin.getMiniMessage()
                .deserialize(MessageUtil.translateColorsToMiniMessage(plugin.getConfigManager().getSuccessColor() + "[ ✔ ACCEPT ]"))
                .clickEvent(ClickEvent.runCommand("/tpaccept " + requester.getName()))
                .hoverEvent(HoverEvent.showText(plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(acceptHover))));
    }
    
    /**
     * Same construction as the accept button in the error colour. It runs /tpdeny with the
     * requester's name.
     */
    private Component createDenyButton(Player requester) {
        String denyHover = plugin.getConfigManager().getErrorColor() + "Click to deny the request from " + requester.getName();
        
        return plugin.getMiniMessage()
                .deserialize(MessageUtil.translateColorsToMiniMessage(plugin.getConfigManager().getErrorColor() + "[ ✖ DENY ]"))
                .clickEvent(ClickEvent.runCommand("/tpdeny " + requester.getName()))
                .hoverEvent(HoverEvent.showText(plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(denyHover))));
    }
}
