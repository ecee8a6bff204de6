/*
 * Handles /tpahere, in which a player asks another online player to teleport to the sender. The
 * flow matches /tpa: ordered guard checks that message the sender and stop, then creation of a
 * TPAHERE request, a cooldown started only on success, and feedback to both players. The checks
 * are those of /tpa, except that no distance limit is applied. sendRequestMessage,
 * createAcceptButton and createDenyButton render the target's notice, with buttons that run
 * /tpaccept or /tpdeny with the requester's name.
 */
package com.norrivex.essentials.commands.tpa;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.TeleportRequest;
import com.norrivex.essentials.util.MessageUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPAHereCommand implements CommandExecutor {

    /**
     * Gives access to the config, request and cooldown managers, the formatter and the MiniMessage
     * parser.
     */
    private final IdleEssentials plugin;

    public TPAHereCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never shows the registered usage; the first failing check
     * sends its own message and ends the call.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are stopped before the cast to Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ This command can only be used by players!"));
            return true;
        }

        Player requester = (Player) sender;

        // This permission node is separate from the /tpa one, so each command can be granted on
        // its own.
        if (!requester.hasPermission("idleessentials.tpahere")) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ You don't have permission to use this command!"));
            return true;
        }

        if (args.length < 1) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Usage: /tpahere <player>"));
            return true;
        }

        // A null result means no online player matched the name typed.
        Player target = Bukkit.getPlayer(args[0]);

        if (target == null || !target.isOnline()) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Player not found or offline: " + args[0]));
            return true;
        }

        // Asking oneself is refused before any manager is consulted.
        if (target.equals(requester)) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ You can't request yourself to teleport!"));
            return true;
        }

        // A target with requests disabled is rejected before the cooldown is checked, and none of
        // these refusals sets a cooldown.
        if (plugin.getRequestManager().isBlocked(target.getUniqueId())) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ " + target.getName() + " has teleport requests disabled!"));
            return true;
        }

        // The remaining seconds come from the cooldown manager and are shown as given.
        if (plugin.getCooldownManager().isOnCooldown(requester)) {
            int remaining = plugin.getCooldownManager().getRemainingCooldown(requester);
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Please wait " + remaining + " seconds before sending another request!"));
            return true;
        }

        // The only placement rule applied here: with cross-world off, both players must share a
        // world.
        if (!plugin.getConfigManager().isAllowCrossWorld() &&
                !requester.getWorld().equals(target.getWorld())) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Cross-world teleportation is disabled!"));
            return true;
        }

        // The arguments go in the same requester, target order as for /tpa; only the request type
        // differs.
        boolean created = plugin.getRequestManager().createRequest(requester, target, TeleportRequest.RequestType.TPAHERE);

        if (!created) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Failed to create request. Target may have too many pending requests."));
            return true;
        }

        // Reached only after a stored request, so failed attempts cost no waiting time.
        plugin.getCooldownManager().setCooldown(requester);

        // Tells the requester who was asked and how long the request lasts, using the configured
        // timeout.
        String successMsg = plugin.getConfigManager().getSuccessColor() +
                "✔ Requested " + plugin.getConfigManager().getSecondaryColor() +
                target.getName() + plugin.getConfigManager().getInfoColor() +
                " to teleport to you (Expires in " + plugin.getConfigManager().getTimeout() + "s)";
        requester.sendMessage(plugin.format(successMsg));

        // Sounds for both players depend on one config switch and use volume 1.0 and pitch 1.0.
        if (plugin.getConfigManager().isUseSounds()) {
            requester.playSound(requester.getLocation(),
                    plugin.getConfigManager().getRequestSendSound(), 1.0f, 1.0f);
        }

        // The action text tells the target that it is they who would move.
        sendRequestMessage(target, requester, "wants you to teleport to them");

        if (plugin.getConfigManager().isUseSounds()) {
            target.playSound(target.getLocation(),
                    plugin.getConfigManager().getRequestReceiveSound(), 1.0f, 1.0f);
        }

        return true;
    }

    /**
     * Builds the same framed notice as /tpa, with blank lines before and after, separators around
     * the title and requester rows, the button row and a command hint.
     */
    private void sendRequestMessage(Player target, Player requester, String action) {
        String primaryColor = plugin.getConfigManager().getPrimaryColor();
        String secondaryColor = plugin.getConfigManager().getSecondaryColor();
        String infoColor = plugin.getConfigManager().getInfoColor();

        target.sendMessage(plugin.format(""));
        target.sendMessage(plugin.format(primaryColor + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.sendMessage(plugin.format(primaryColor + "║ " + secondaryColor + "✦ NEW TELEPORT REQUEST ✦" + primaryColor + "         ║"));
        target.sendMessage(plugin.format(primaryColor + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563"));
        // This action text is longer than the /tpa one, so only one space of padding precedes the
        // closing bar; the requester's name length still shifts that bar.
        target.sendMessage(plugin.format(primaryColor + "║ " + infoColor + requester.getName() + " " + action + primaryColor + " ║"));
        target.sendMessage(plugin.format(primaryColor + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563"));

        // Kept as a single component so the two buttons stay on one line with their click and
        // hover events.
        Component buttonLine = Component.empty()
                .append(plugin.format(primaryColor + "║ "))
                .append(createAcceptButton(requester))
                .append(plugin.format(infoColor + "  |  "))
                .append(createDenyButton(requester))
                .append(plugin.format(primaryColor + "      ║"));

        target.sendMessage(buttonLine);

        target.sendMessage(plugin.format(primaryColor + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.sendMessage(plugin.format(infoColor + "  Click a button or use: " +
                secondaryColor + "/tpaccept" + infoColor + " | " + secondaryColor + "/tpdeny"));
        target.sendMessage(plugin.format(""));
    }

    /**
     * The hover wording states that accepting moves the target to the requester. The click runs
     * /tpaccept with the requester's name.
     */
    private Component createAcceptButton(Player requester) {
        String acceptHover = plugin.getConfigManager().getSuccessColor() + "Click to accept and teleport to " + requester.getName();

        return plugin.getMiniMessage().deserialize(
                        MessageUtil.translateColorsToMiniMessage(plugin.getConfigManager().getSuccessColor() + "[ ✔ ACCEPT ]"))
                .clickEvent(ClickEvent.runCommand("/tpaccept " + requester.getName()))
                .hoverEvent(HoverEvent.showText(
                        plugin.getMiniMessage().deserialize(
                                MessageUtil.translateColorsToMiniMessage(acceptHover)
                        )
                ));
    }

    /**
     * Same construction as the accept button, but with the error color and /tpdeny, again passing
     * the requester's name.
     */
    private Component createDenyButton(Player requester) {
        String denyHover = plugin.getConfigManager().getErrorColor() + "Click to deny the request from " + requester.getName();

        return plugin.getMiniMessage().deserialize(
                        MessageUtil.translateColorsToMiniMessage(plugin.getConfigManager().getErrorColor() + "[ ✖ DENY ]"))
                .clickEvent(ClickEvent.runCommand("/tpdeny " + requester.getName()))
                .hoverEvent(HoverEvent.showText(
                        plugin.getMiniMessage().deserialize(
                                MessageUtil.translateColorsToMiniMessage(denyHover)
                        )
                ));
    }
}
