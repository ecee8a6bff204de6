/*
 * Saves the player's current position as a named home. The name defaults to "home", must use only
 * letters, digits, underscores and dashes, and may be at most 20 characters long. Creating a new
 * name is refused once the home count reaches the limit from the home manager, while overwriting
 * an existing name skips that check. The save goes through the home manager's setHome, and the
 * player is told either the new count against the limit or that the home was updated.
 */
package com.norrivex.essentials.commands.home;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetHomeCommand implements CommandExecutor {

    private final IdleEssentials plugin;

    public SetHomeCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("idleessentials.home.sethome")) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission!"));
                return true;
            }

            String homeName = args.length > 0 ? args[0] : "home";

            // The pattern requires at least one character, so an empty name is rejected; "my home"
            // is rejected because of the space.
            if (!homeName.matches("[a-zA-Z0-9_-]+")) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ Home name can only contain letters, numbers, underscores and dashes!"));
                return true;
            }

            // The length is checked after the character set, so a 21-character name of valid
            // characters fails here.
            if (homeName.length() > 20) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ Home name is too long (max 20 characters)!"));
                return true;
            }

            // Computed before saving, so it still records whether the name already existed; it
            // selects both the limit check and the "set" or "updated" message.
            boolean isNew = !plugin.getHomeManager().hasHome(player.getUniqueId(), homeName);

            // Only new names count against the limit. With 3/3 homes, re-setting an existing
            // "base" still moves it, but a fourth name is refused.
            if (isNew && plugin.getHomeManager().getHomeCount(player.getUniqueId()) >=
                    plugin.getHomeManager().getMaxHomes(player)) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ You've reached your home limit! You have " +
                        plugin.getHomeManager().getHomeCount(player.getUniqueId()) + "/" +
                        plugin.getHomeManager().getMaxHomes(player) + " homes."));
                player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor() +
                        "Use /shop to buy more home slots!"));
                return true;
            }

            if (plugin.getHomeManager().setHome(player, homeName)) {
                if (isNew) {
                    // The count is read after saving, so it includes the new home: going from 2/3
                    // to a new home shows "(3/3)".
                    player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() +
                            "✔ Home '" + homeName + "' set! (" +
                            plugin.getHomeManager().getHomeCount(player.getUniqueId()) + "/" +
                            plugin.getHomeManager().getMaxHomes(player) + ")"));
                } else {
                    player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() +
                            "✔ Home '" + homeName + "' updated!"));
                }
            } else {
                // Shown when setHome returns false; the home limit has already been checked above.
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ Could not set home!"));
            }
            return true;
        }
        // Reached only by senders that are not players.
        sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
        return true;
    }
}
