// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.event;

public interface Listener {
}
