/*
 * Runs the admin command. With "reload" as the first word, in any case, and the reload permission,
 * it re-reads config.yml and refreshes the config manager; any other input gets the usage line.
 */
package com.norrivex.tpa.commands;

import com.norrivex.tpa.IdleTPA;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /idletpa, the admin command: "reload" reads config.yml again.
 */
public class IdleTPACommand implements CommandExecutor {

    private final IdleTPA plugin;

    public IdleTPACommand(IdleTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("idletpa.reload")) {
                sender.sendMessage(plugin.format(
                        plugin.getConfigManager().getErrorColor() + "✖ You don't have permission to use this command!"));
                return true;
            }
            // The file is re-read before the manager's reload, so anything the manager takes from
            // the plugin config is the new content.
            plugin.reloadConfig();
            plugin.getConfigManager().reload();
            sender.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Configuration reloaded!"));
            return true;
        }

        sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Usage: /idletpa reload"));
        // Always true, so Bukkit never adds the usage text from plugin.yml on top of this message.
        return true;
    }
}
