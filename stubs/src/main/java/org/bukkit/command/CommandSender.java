// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String node);
}
