// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit;

public enum Particle {
    PORTAL, END_ROD, SMOKE, ANGRY_VILLAGER
}
