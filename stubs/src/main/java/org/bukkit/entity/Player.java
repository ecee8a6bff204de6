// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

/** A player is an Adventure Audience through CommandSender, as on Paper. */
public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();

    boolean isSneaking();

    PlayerInventory getInventory();

    boolean teleport(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                       double offsetZ, double extra);

    void openInventory(Inventory inventory);

    void closeInventory();
}
