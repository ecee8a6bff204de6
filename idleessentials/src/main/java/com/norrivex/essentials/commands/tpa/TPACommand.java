/*
 * Handles the /tpa command, through which a player asks another online player for leave to
 * teleport to them. onCommand runs a chain of guard checks, each of which messages the sender and
 * stops on failure. If all pass, it registers a TPA request with the plugin's request manager,
 * starts the sender's cooldown and notifies both players. sendRequestMessage builds the target's
 * framed chat notice. Its button row comes from createAcceptButton and createDenyButton, which run
 * /tpaccept or /tpdeny with the requester's name when clicked.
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

public class TPACommand implements CommandExecutor {

    /**
     * Source of the config, request and cooldown managers and of the formatter used for every
     * message sent here.
     */
    private final IdleEssentials plugin;

    public TPACommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the command's registered
     * usage, and the plugin's own error lines are the only feedback. The checks run in a fixed
     * order and the first one that fails ends the call.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders are refused here, before the cast below could fail.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ This command can only be used by players!"));
            return true;
        }

        Player requester = (Player) sender;

        if (!requester.hasPermission("idleessentials.tpa")) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ You don't have permission to use this command!"));
            return true;
        }

        if (args.length < 1) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Usage: /tpa <player>"));
            return true;
        }

        // Bukkit yields null when no online player matches the name; the isOnline test is kept as
        // a second guard.
        Player target = Bukkit.getPlayer(args[0]);

        if (target == null || !target.isOnline()) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Player not found or offline: " + args[0]));
            return true;
        }

        if (target.equals(requester)) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ You can't teleport to yourself!"));
            return true;
        }

        // None of the refusals from here on starts a cooldown, because the cooldown is set only
        // after a request is actually created.
        if (plugin.getRequestManager().isBlocked(target.getUniqueId())) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ " + target.getName() + " has teleport requests disabled!"));
            return true;
        }

        if (plugin.getCooldownManager().isOnCooldown(requester)) {
            int remaining = plugin.getCooldownManager().getRemainingCooldown(requester);
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Please wait " + remaining + " seconds before sending another request!"));
            return true;
        }

        // Worlds are compared before any distance is measured, and only when cross-world requests
        // are switched off in config.
        if (!plugin.getConfigManager().isAllowCrossWorld() &&
                !requester.getWorld().equals(target.getWorld())) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Cross-world teleportation is disabled!"));
            return true;
        }

        // A configured value of zero or less turns the limit off. Distance is measured only inside
        // one world, since Bukkit's Location.distance throws when the two locations are in
        // different worlds. So with cross-world allowed, a target in another world skips the
        // limit. Example: with a limit of 100, a distance of 100.0 passes and 100.4 fails, because
        // the test is strictly greater than.
        int maxDistance = plugin.getConfigManager().getMaxDistance();
        if (maxDistance > 0 && requester.getWorld().equals(target.getWorld())) {
            double distance = requester.getLocation().distance(target.getLocation());
            if (distance > maxDistance) {
                requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ Target is too far away! (Max: " + maxDistance + " blocks)"));
                return true;
            }
        }

        // The request manager alone decides whether the request is stored; the message on a false
        // result names too many pending requests only as a possible cause.
        boolean created = plugin.getRequestManager().createRequest(requester, target, TeleportRequest.RequestType.TPA);

        if (!created) {
            requester.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Failed to create request. Target may have too many pending requests."));
            return true;
        }

        // Set only after creation succeeds, so refused or failed attempts leave the requester free
        // to retry at once.
        plugin.getCooldownManager().setCooldown(requester);

        // The expiry shown is the configured timeout, read at the moment the request is sent.
        String successMsg = plugin.getConfigManager().getSuccessColor() +
                "✔ Teleport request sent to " + plugin.getConfigManager().getSecondaryColor() +
                target.getName() + plugin.getConfigManager().getInfoColor() +
                " (Expires in " + plugin.getConfigManager().getTimeout() + "s)";
        requester.sendMessage(plugin.format(successMsg));

        // Both players' sounds hang on the same config switch and play at full volume and normal
        // pitch.
        if (plugin.getConfigManager().isUseSounds()) {
            requester.playSound(requester.getLocation(),
                    plugin.getConfigManager().getRequestSendSound(), 1.0f, 1.0f);
        }

        // The action text fills the requester row of the target's notice.
        sendRequestMessage(target, requester, "wants to teleport to you");

        if (plugin.getConfigManager().isUseSounds()) {
            target.playSound(target.getLocation(),
                    plugin.getConfigManager().getRequestReceiveSound(), 1.0f, 1.0f);
        }

        return true;
    }

    /**
     * Sends the target a block of chat lines: a blank spacer, a fixed separator line, a title row,
     * a separator, the requester row, another separator, the clickable button row, a closing line,
     * a hint naming /tpaccept and /tpdeny, and a final blank line. The trailing padding on the
     * requester row is a fixed string, so the closing bar's position shifts with the length of the
     * requester's name.
     */
    private void sendRequestMessage(Player target, Player requester, String action) {
        String primaryColor = plugin.getConfigManager().getPrimaryColor();
        String secondaryColor = plugin.getConfigManager().getSecondaryColor();
        String infoColor = plugin.getConfigManager().getInfoColor();

        target.sendMessage(plugin.format(""));
        target.sendMessage(plugin.format(primaryColor + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.sendMessage(plugin.format(primaryColor + "║ " + secondaryColor + "✦ NEW TELEPORT REQUEST ✦" + primaryColor + "         ║"));
        target.sendMessage(plugin.format(primaryColor + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563"));
        target.sendMessage(plugin.format(primaryColor + "║ " + infoColor + requester.getName() + " " + action + primaryColor + "     ║"));
        target.sendMessage(plugin.format(primaryColor + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563"));

        // The button row is one component, so the accept and deny parts share a chat line and each
        // keeps its own click and hover events; the plain pieces around them go through
        // plugin.format.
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
     * The label and the hover text both take the configured success color. MessageUtil converts
     * that color text into MiniMessage form before parsing. A click makes the target run /tpaccept
     * with the requester's name as its argument.
     */
    private Component createAcceptButton(Player requester) {
        String acceptHover = plugin.getConfigManager().getSuccessColor() + "Click to accept teleport request from " + requester.getName();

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
     * Mirrors createAcceptButton, using the error color and /tpdeny; the hover names the
     * requester, so the target can tell which request the button answers.
     */
    private Component createDenyButton(Player requester) {
        String denyHover = plugin.getConfigManager().getErrorColor() + "Click to deny teleport request from " + requester.getName();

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
