// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server newServer) {
        // This replaces any server set earlier, unlike Bukkit, which throws once a server has
        // already been set.
        server = newServer;
    }

    public static Server getServer() {
        return server;
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(size, title);
    }
}
