/*
 * Creates or moves a named warp at the player's current location, for a player sender with the
 * setwarp permission. The name must pass a character pattern and a length cap. An existing warp is
 * then overwritten, or, if the player is under the per-player limit from the warp manager, a new
 * one is stored with the player's UUID and the new usage is shown.
 */
package com.norrivex.essentials.commands.warp;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetWarpCommand implements CommandExecutor {
    private final IdleEssentials plugin;

    public SetWarpCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("idleessentials.warp.setwarp")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to create warps!"));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "Usage: /setwarp <name>"));
            return true;
        }

        // The argument is used as typed, and the pattern allows only ASCII letters, digits,
        // underscore and dash, with at least one character. Names over 20 characters are then
        // refused, so "spawn_2" passes and "my warp" fails on the space.
        String warpName = args[0];

        // Verificar si el nombre es válido
        if (!warpName.matches("[a-zA-Z0-9_-]+")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Warp name can only contain letters, numbers, underscores and dashes!"));
            return true;
        }

        if (warpName.length() > 20) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Warp name is too long (max 20 characters)!"));
            return true;
        }

        // Actualizar un warp existente sin comprobar el límite
        if (plugin.getWarpManager().hasWarp(warpName)) {
            // Overwriting an existing name does not add to the player's count, so the limit check
            // below is skipped for it.
            plugin.getWarpManager().setWarp(warpName, player.getLocation(), player.getUniqueId());
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Warp '" + warpName + "' updated!"));
            return true;
        }

        // Verificar límite de warps
        int currentWarps = plugin.getWarpManager().getPlayerWarpCount(player.getUniqueId());
        int maxWarps = plugin.getWarpManager().getMaxWarps(player);

        // Equality already blocks: a player with 3 warps and a maximum of 3 is refused a fourth.
        if (currentWarps >= maxWarps) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ You've reached your warp limit! Use /shop to buy more warp slots!"));
            return true;
        }

        // After a successful store, count and maximum are read again so the summary includes the
        // new warp; 2 warps before creation with a maximum of 5 prints "Warps: 3/5".
        if (plugin.getWarpManager().setWarp(warpName, player.getLocation(), player.getUniqueId())) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Warp '" + warpName + "' created!"));

            // Mostrar información adicional
            int used = plugin.getWarpManager().getPlayerWarpCount(player.getUniqueId());
            int max = plugin.getWarpManager().getMaxWarps(player);
            player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor() + "Warps: " + used + "/" + max));
        } else {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Could not create warp!"));
        }

        return true;
    }
}
