/*
 * Dispatches the admin subcommands by their first argument, checks the permission for each one
 * separately, and shows a usage line for anything else.
 */
package com.norrivex.essentials.commands.tpa;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.util.GuideBook;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /idletpa, the admin command: "reload" reads config.yml and the data files again,
 * "guidebook" gives the sender the admin guide book.
 */
public class IdleTPACommand implements CommandExecutor {

    private final IdleEssentials plugin;

    public IdleTPACommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("idleessentials.reload")) {
                sender.sendMessage(plugin.format(
                        plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
                return true;
            }
            // reloadConfig re-reads config.yml from disk first, so the manager reloads that follow
            // see the new values. Balances, homes and warps are not reloaded here and keep their
            // in-memory state.
            plugin.reloadConfig();
            plugin.getConfigManager().reload();
            plugin.getSettingsManager().reload();
            plugin.getShopManager().reload();
            plugin.getPhysicalShopManager().reload();
            plugin.getAuctionHouseManager().reload();
            sender.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Configuration reloaded!"));
            return true;
        }

        if (args.length >= 1 && args[0].equalsIgnoreCase("guidebook")) {
            // The player check comes before the permission check, so the console gets the
            // players-only message for guidebook.
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.format(
                        plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
                return true;
            }
            if (!sender.hasPermission("idleessentials.admin")) {
                sender.sendMessage(plugin.format(
                        plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
                return true;
            }
            new GuideBook(plugin).giveGuideBook((Player) sender);
            return true;
        }

        // Every branch returns true, so Bukkit never adds the usage text from plugin.yml; this
        // line is the only usage hint.
        sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Usage: /idletpa <reload|guidebook>"));
        return true;
    }
}
