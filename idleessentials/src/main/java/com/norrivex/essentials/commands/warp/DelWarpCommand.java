/*
 * Handles the delete-warp command. A player sender with the delwarp permission names a warp, and
 * the name is lowercased. The warp manager checks that the warp exists and then removes it, and
 * each outcome is reported in the configured error or success colour.
 */
package com.norrivex.essentials.commands.warp;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelWarpCommand implements CommandExecutor {
    private final IdleEssentials plugin;

    public DelWarpCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the plugin.yml usage text;
     * the missing-argument case sends its own usage line instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("idleessentials.warp.delwarp")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission!"));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "Usage: /delwarp <name>"));
            return true;
        }

        String warpName = args[0].toLowerCase();

        // Existence is checked before deleting, so a missing name gets a not-found message, while
        // a false from deleteWarp on an existing warp gets the generic failure message.
        if (!plugin.getWarpManager().hasWarp(warpName)) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Warp '" + warpName + "' not found!"));
            return true;
        }

        if (plugin.getWarpManager().deleteWarp(warpName)) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Warp '" + warpName + "' deleted!"));
        } else {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Could not delete warp!"));
        }

        return true;
    }
}
