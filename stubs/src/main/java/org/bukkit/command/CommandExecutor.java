// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
