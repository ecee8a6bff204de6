/*
 * Handles /tpa, where the sender asks to be moved to another player. A chain of early-return
 * checks runs first: player sender, permission, argument, online target, not self, target not
 * blocking, sender cooldown, world rule and distance limit. Only then is the request manager asked
 * to create a TPA request. The sender's cooldown starts only after that succeeds, so a rejected
 * attempt costs nothing. The sender then gets a confirmation, and the target gets a boxed chat
 * notice whose buttons run /tpaccept or /tpdeny with the sender's name.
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

public class TPACommand implements CommandExecutor {
    
    private final IdleTPA plugin;
    
    public TPACommand(IdleTPA plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Returns true on every path, so Bukkit never falls back to printing the command's usage text.
     * Each failure is reported by its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }
        
        Player requester = (Player) sender;
        
        if (!requester.hasPermission("idletpa.tpa")) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
            return true;
        }
        
        if (args.length < 1) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Usage: /tpa <player>"));
            return true;
        }
        
        // Null when no player matches the given name. The isOnline test also turns away a handle
        // that is no longer online.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Player not found or offline: " + args[0]));
            return true;
        }
        
        if (target.equals(requester)) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You can't teleport to yourself!"));
            return true;
        }
        
        if (plugin.getRequestManager().isBlocked(target.getUniqueId())) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ " + target.getName() + " has teleport requests disabled!"));
            return true;
        }
        
        // Checked before any request is created, so a sender still cooling down cannot queue one.
        // The remaining seconds shown come from the cooldown manager.
        if (plugin.getCooldownManager().isOnCooldown(requester)) {
            int remaining = plugin.getCooldownManager().getRemainingCooldown(requester);
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Please wait " + remaining + " seconds before sending another request!"));
            return true;
        }
        
        // Cross world check
        if (!plugin.getConfigManager().isAllowCrossWorld()) {
            // Enforced only when cross-world teleport is off. With it on, players in different
            // worlds pass straight through.
            if (!requester.getWorld().equals(target.getWorld())) {
                requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Cross-world teleportation is disabled!"));
                return true;
            }
        }
        
        // Max distance check
        int maxDistance = plugin.getConfigManager().getMaxDistance();
        // A max distance of zero or less disables the limit. The same-world condition matters too,
        // because Location.distance throws when the two locations are in different worlds, so
        // cross-world pairs skip the limit. Example: with a limit of 500, a gap of 612.3 blocks is
        // refused, while exactly 500.0 passes because the test is strictly greater.
        if (maxDistance > 0 && requester.getWorld().equals(target.getWorld())) {
            double distance = requester.getLocation().distance(target.getLocation());
            if (distance > maxDistance) {
                requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Target is too far away! (Max: " + maxDistance + " blocks)"));
                return true;
            }
        }
        
        // A false result covers any refusal by the request manager. The message names only one
        // possible cause.
        if (!plugin.getRequestManager().createRequest(requester, target, TeleportRequest.RequestType.TPA)) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Failed to create request. Target may have too many pending requests."));
            return true;
        }
        
        // Set only once the request exists, so a failed attempt leaves the sender free to retry at
        // once.
        plugin.getCooldownManager().setCooldown(requester);
        
        String successMsg = plugin.getConfigManager().getSuccessColor() + "✔ Teleport request sent to " + 
                          plugin.getConfigManager().getSecondaryColor() + target.getName() + 
                          plugin.getConfigManager().getInfoColor() + " (Expires in " + 
                          plugin.getConfigManager().getTimeout() + "s)";
        requester.sendMessage(plugin.format(successMsg));
        
        if (plugin.getConfigManager().isUseSounds()) {
            requester.playSound(requester.getLocation(), plugin.getConfigManager().getRequestSendSound(), 1.0f, 1.0f);
        }
        
        // This phrase is inserted after the requester's name inside the notice box.
        sendRequestMessage(target, requester, "wants to teleport to you");
        
        if (plugin.getConfigManager().isUseSounds()) {
            target.playSound(target.getLocation(), plugin.getConfigManager().getRequestReceiveSound(), 1.0f, 1.0f);
        }
        
        return true;
    }
    
    /**
     * Sends the target a framed notice in this order: a blank line, the box with its title and
     * requester line, one combined button row, the closing border, a typed-command hint, then
     * another blank line.
     */
    private void sendRequestMessage(Player target, Player requester, String action) {
        String primaryColor = plugin.getConfigManager().getPrimaryColor();
        String secondaryColor = plugin.getConfigManager().getSecondaryColor();
        String infoColor = plugin.getConfigManager().getInfoColor();
        
        target.sendMessage(plugin.format(""));
        target.sendMessage(plugin.format(primaryColor + "╔═══════════════════════════════════╗"));
        target.sendMessage(plugin.format(primaryColor + "║ " + secondaryColor + "✦ NEW TELEPORT REQUEST ✦" + primaryColor + "         ║"));
        target.sendMessage(plugin.format(primaryColor + "╠═══════════════════════════════════╣"));
        target.sendMessage(plugin.format(primaryColor + "║ " + infoColor + requester.getName() + " " + action + primaryColor + "     ║"));
        target.sendMessage(plugin.format(primaryColor + "╠═══════════════════════════════════╣"));
        
        // Built as one Component so both clickable buttons and the border pieces arrive as a
        // single chat line. Sending them separately would split the row across lines.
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
     * The label and hover text are legacy-colour strings passed through MessageUtil and parsed
     * with MiniMessage. Clicking runs /tpaccept with this requester's name, so the accept names
     * this sender's request.
     */
    private Component createAcceptButton(Player requester) {
        String acceptHover = plugin.getConfigManager().getSuccessColor() + "Click to accept teleport request from " + requester.getName();
        
        return plugin.getMiniMessage()
                .deserialize(MessageUtil.translateColorsToMiniMessage(plugin.getConfigManager().getSuccessColor() + "[ ✔ ACCEPT ]"))
                .clickEvent(ClickEvent.runCommand("/tpaccept " + requester.getName()))
                .hoverEvent(HoverEvent.showText(plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(acceptHover))));
    }
    
    /**
     * Built the same way as the accept button but in the error colour, and it runs /tpdeny with
     * the requester's name.
     */
    private Component createDenyButton(Player requester) {
        String denyHover = plugin.getConfigManager().getErrorColor() + "Click to deny teleport request from " + requester.getName();
        
        return plugin.getMiniMessage()
                .deserialize(MessageUtil.translateColorsToMiniMessage(plugin.getConfigManager().getErrorColor() + "[ ✖ DENY ]"))
                .clickEvent(ClickEvent.runCommand("/tpdeny " + requester.getName()))
                .hoverEvent(HoverEvent.showText(plugin.getMiniMessage().deserialize(MessageUtil.translateColorsToMiniMessage(denyHover))));
    }
}
