/*
 * Turns a chest sitting on glass above an item frame into a player shop that is driven by
 * right-clicks. Clicking a frame where a valid shop structure stands does one of three things. It
 * sets up a shop for a permitted player who is holding an item, shows information to the owner, or
 * runs a purchase through PhysicalShopManager after stock and open checks. Right-clicking the
 * chest finds the shop two blocks down and stops anyone but the owner from opening it. Both
 * handlers look up shops by the location of the block the frame occupies.
 */
package com.norrivex.essentials.listeners;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.managers.PhysicalShopManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for physical shop interactions
 */
public class PhysicalShopListener implements Listener {

    private final IdleEssentials plugin;

    public PhysicalShopListener(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // Only right-clicks on item frames matter here; clicks on every other entity pass through
        // untouched.
        if (!(event.getRightClicked() instanceof ItemFrame)) return;

        ItemFrame frame = (ItemFrame) event.getRightClicked();
        // Shops are keyed by the block the frame hangs in, as loadData and the chest guard key them.
        Location frameLoc = frame.getLocation().getBlock().getLocation();
        Player player = event.getPlayer();

        // Check if this is part of a shop
        if (!plugin.getPhysicalShopManager().isValidShopStructure(frameLoc)) return;

        // Ignore shift-right-click with an empty hand
        if (player.isSneaking() && player.getInventory().getItemInMainHand().getType() == Material.AIR) {
            return;
        }

        // The sneaking empty-hand case has already returned, so an owner reaches the shift-click
        // info branch below only while holding something.
        PhysicalShopManager.PhysicalShop shop = plugin.getPhysicalShopManager().getShop(frameLoc);

        // With no shop at this spot, the click is a setup attempt. It needs the create permission
        // and a non-air main-hand item, whose type becomes the shop's item.
        if (shop == null) {
            // New shop setup
            if (!player.hasPermission("idleessentials.shop.physical.create")) return;

            ItemStack heldItem = player.getInventory().getItemInMainHand();
            if (heldItem == null || heldItem.getType() == Material.AIR) return;

            // Cancelling before creation stops the frame from taking or turning the held item. The
            // cancel stays even when createShop returns false, and then no message is sent.
            event.setCancelled(true);

            // Use simple price setup
            double defaultPrice = 100;
            // Every new shop starts at a price of 100, and createShop decides whether this
            // location is accepted.
            if (plugin.getPhysicalShopManager().createShop(frameLoc, player.getUniqueId(), defaultPrice, heldItem.getType())) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor()
                        + "✔ Physical shop created! Use /shop setup to configure."));
            }
            return;
        }

        // Existing shop - handle purchase
        event.setCancelled(true);

        // Check if this is the owner
        if (shop.getOwner().equals(player.getUniqueId())) {
            if (player.isSneaking()) {
                // Owner shift-clicking shows shop info
                player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor()
                        + "Shop stock: " + shop.getStock()
                        + " | Price: " + plugin.getEconomyManager().formatCurrency(shop.getPrice())));
            } else {
                player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor()
                        + "This is your shop. Shift-click to manage."));
            }
            // Owners never buy from their own shop; both owner branches end here.
            return;
        }

        // Customer purchase
        if (shop.getStock() <= 0) {
            // Stock is tested before the enabled flag, so a closed shop with no stock reports
            // being out of stock.
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor()
                    + "✖ This shop is out of stock!"));
            return;
        }

        if (!shop.isEnabled()) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor()
                    + "✖ This shop is not open for business!"));
            return;
        }

        // Attempt purchase
        if (plugin.getPhysicalShopManager().buyFromShop(frameLoc, player.getUniqueId())) {
            // buyFromShop does the actual transfer. Any false result is reported to the player as
            // a money problem.
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor()
                    + "✔ Purchase successful!"));
        } else {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor()
                    + "✖ Purchase failed! Make sure you have enough money."));
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only block right-clicks count, which also makes getClickedBlock non-null on the next
        // line.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!(event.getClickedBlock().getState() instanceof Chest)) return;

        Player player = event.getPlayer();
        Block chestBlock = event.getClickedBlock();

        // Check if this chest is part of a shop structure
        Block glassBlock = chestBlock.getRelative(BlockFace.DOWN);
        // The block under the chest must be some kind of glass, and any material whose name
        // contains GLASS passes.
        if (glassBlock.getType() != Material.GLASS && !glassBlock.getType().name().contains("GLASS")) return;

        // The shop key is the block two below the chest, the same frame block location the frame
        // handler uses.
        Location frameLoc = glassBlock.getRelative(BlockFace.DOWN).getLocation();
        PhysicalShopManager.PhysicalShop shop = plugin.getPhysicalShopManager().getShop(frameLoc);

        if (shop == null) return;

        // Prevent non-owners from opening the shop chest
        if (!shop.getOwner().equals(player.getUniqueId())) {
            // Non-owners have the open cancelled and are pointed to the frame. The owner opens the
            // chest normally, as does anyone at a chest with no shop under it.
            event.setCancelled(true);
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor()
                    + "✖ This is a shop chest! Click the item frame to purchase."));
        }
    }
}
