/*
 * Handles /delhome for players. It checks the delete permission and requires a name argument,
 * which it lowercases. It then confirms through the home manager that the home exists, asks the
 * manager to delete it, and reports the result in the configured colours. Every path returns true,
 * so Bukkit never falls back to printing the command's usage text.
 */
package com.norrivex.essentials.commands.home;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelHomeCommand implements CommandExecutor {

    private final IdleEssentials plugin;

    public DelHomeCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("idleessentials.home.delete")) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission!"));
                return true;
            }

            if (args.length == 0) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "Usage: /delhome <name>"));
                return true;
            }

            // Only the first argument is used and any extra ones are ignored. It is lowercased
            // before both the existence check and the deletion, so "/delhome Base" works on
            // "base".
            String homeName = args[0].toLowerCase();

            // Checked first so a missing home gets its own message; the failure branch below only
            // covers a deletion the manager itself reports as unsuccessful.
            if (!plugin.getHomeManager().hasHome(player.getUniqueId(), homeName)) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Home '" + homeName + "' not found!"));
                return true;
            }

            if (plugin.getHomeManager().deleteHome(player.getUniqueId(), homeName)) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Home '" + homeName + "' deleted!"));
            } else {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Could not delete home!"));
            }
            return true;
        }
        // Reached only by senders that are not players, such as the console.
        sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
        return true;
    }
}
