// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT, ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_HAT
}
