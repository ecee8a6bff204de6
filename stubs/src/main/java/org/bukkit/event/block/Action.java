// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
