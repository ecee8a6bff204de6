/*
 * Acts as both the /shop command and an event listener for its own menu. Plain /shop builds a
 * 27-slot menu showing the player's balance and items for buying home and warp slots. The menu
 * instance is remembered per player UUID. Clicks are matched against that exact instance and
 * cancelled, and slots 11 and 15 trigger purchases through the shop manager. Closing the menu
 * drops the entry. "/shop setup <price>" instead prices and stocks the player's nearest physical
 * shop through the physical shop manager.
 */
package com.norrivex.essentials.commands.shop;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.managers.PhysicalShopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopCommand implements CommandExecutor, Listener {

    private final IdleEssentials plugin;
    /**
     * Maps each player's UUID to the menu instance opened for them. Reopening replaces the entry,
     * and closing removes it.
     */
    private final Map<UUID, Inventory> playerInventories;

    public ShopCommand(IdleEssentials plugin) {
        this.plugin = plugin;
        this.playerInventories = new HashMap<>();

        // Registered in the constructor, so creating the command also wires up the click and close
        // handlers below.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (!player.hasPermission("idleessentials.shop.use")) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission!"));
                return true;
            }

            // "setup" is matched case-insensitively. Any other first argument, including unknown
            // ones, opens the menu.
            if (args.length >= 1 && args[0].equalsIgnoreCase("setup")) {
                setupPhysicalShop(player, args);
                return true;
            }

            openShop(player);
            return true;
        }

        sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
        return true;
    }

    /**
     * /shop setup <price>: prices the sender's own physical shop nearest to them, within 5 blocks,
     * stocks it with every item of its display material taken out of its chest, and opens it.
     */
    private void setupPhysicalShop(Player player, String[] args) {
        double price;
        try {
            // A bare "/shop setup" has no args[1] and throws ArrayIndexOutOfBoundsException, which
            // is caught to show the usage text.
            price = Double.parseDouble(args[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Usage: /shop setup <price>"));
            return;
        }
        // Written as !(price >= 0) so that NaN, for which every comparison is false, is rejected
        // along with negatives. "Infinity" parses successfully, so it is rejected separately.
        if (!(price >= 0) || Double.isInfinite(price)) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ The price must be 0 or more!"));
            return;
        }

        PhysicalShopManager.PhysicalShop shop = null;
        // The search radius starts at 5 and shrinks to the best distance found so far. With a tie
        // the later shop wins; own shops at 4 and then 2 blocks end with nearest = 2.
        double nearest = 5;
        for (PhysicalShopManager.PhysicalShop candidate : plugin.getPhysicalShopManager().getAllShops()) {
            Location loc = candidate.getLocation();
            // Skips shops owned by others and shops in other worlds. The world test must come
            // before distance, which throws for locations in different worlds.
            if (!candidate.getOwner().equals(player.getUniqueId()) || !loc.getWorld().equals(player.getWorld())) continue;
            double distance = loc.distance(player.getLocation());
            if (distance <= nearest) {
                shop = candidate;
                nearest = distance;
            }
        }
        if (shop == null) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ You have no physical shop within 5 blocks!"));
            return;
        }

        // The price is applied before the chest is examined, so it sticks even when no chest is
        // found.
        shop.setPrice(price);
        // The chest sits on the glass, two blocks above the frame's block.
        Block chestBlock = shop.getLocation().getBlock().getRelative(BlockFace.UP).getRelative(BlockFace.UP);
        // If the block two above the shop is not a chest, no stock is taken, but the shop is still
        // enabled below.
        if (chestBlock.getState() instanceof Chest chest) {
            Inventory chestInventory = chest.getInventory();
            int taken = 0;
            ItemStack[] contents = chestInventory.getContents();
            for (int i = 0; i < contents.length; i++) {
                // Only stacks whose material equals the display item are taken, and each slot is
                // cleared as it is counted. Stacks of 64 and 12 give taken = 76.
                if (contents[i] != null && contents[i].getType() == shop.getDisplayItem()) {
                    taken += contents[i].getAmount();
                    chestInventory.setItem(i, null);
                }
            }
            // Passes the total removed to the manager, keyed by the shop's location. It is also
            // called with 0 when nothing matched.
            plugin.getPhysicalShopManager().restockShop(shop.getLocation(), taken);
        }
        // Enabled whatever the stock; the confirmation message reads the stock from the shop
        // afterwards.
        shop.setEnabled(true);
        player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Shop set up: " +
                shop.getDisplayItem().name() + " for " + plugin.getEconomyManager().formatCurrency(price) +
                ", stock " + shop.getStock()));
    }

    private void openShop(Player player) {
        // The menu has no holder. Clicks are recognised by comparing it against the instance
        // stored in the map, not by its title.
        Inventory inv = Bukkit.createInventory(null, 27, Component.text("IdleEssentials Shop"));

        ItemStack balanceItem = new ItemStack(Material.GOLD_INGOT);
        ItemMeta balanceMeta = balanceItem.getItemMeta();
        balanceMeta.displayName(plugin.format(plugin.getConfigManager().getSecondaryColor() + "Your Balance"));
        List<Component> balanceLore = new ArrayList<>();
        balanceLore.add(plugin.format(plugin.getConfigManager().getInfoColor() +
                plugin.getEconomyManager().formatCurrency(plugin.getEconomyManager().getBalance(player))));
        balanceMeta.lore(balanceLore);
        balanceItem.setItemMeta(balanceMeta);
        // Slots 4, 11, 15 and 22 are top centre, middle-left, middle-right and bottom centre of
        // the 3×9 grid.
        inv.setItem(4, balanceItem);

        // Cost and remaining slots are read once, when the menu opens; the lore does not refresh
        // while the menu stays open.
        int homeCost = plugin.getShopManager().getNextHomeCost(player);
        int remainingHomes = plugin.getShopManager().getRemainingHomeSlots(player);
        ItemStack homeItem = new ItemStack(Material.RED_BED);
        ItemMeta homeMeta = homeItem.getItemMeta();
        homeMeta.displayName(plugin.format(plugin.getConfigManager().getSecondaryColor() + "Buy Home Slot"));
        List<Component> homeLore = new ArrayList<>();
        homeLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Cost: " + plugin.getEconomyManager().formatCurrency(homeCost)));
        homeLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Current: " +
                plugin.getHomeManager().getHomeCount(player.getUniqueId()) + "/" + plugin.getHomeManager().getMaxHomes(player)));
        homeLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Available: " + remainingHomes));
        // "MAX REACHED" only appears at exactly 0, while the click handler treats any value of 0
        // or less as full.
        if (remainingHomes == 0) {
            homeLore.add(plugin.format(plugin.getConfigManager().getErrorColor() + "MAX REACHED"));
        } else {
            homeLore.add(plugin.format(plugin.getConfigManager().getSuccessColor() + "Click to buy!"));
        }
        homeMeta.lore(homeLore);
        homeItem.setItemMeta(homeMeta);
        inv.setItem(11, homeItem);

        int warpCost = plugin.getShopManager().getNextWarpCost(player);
        int remainingWarps = plugin.getShopManager().getRemainingWarpSlots(player);
        ItemStack warpItem = new ItemStack(Material.NETHER_STAR);
        ItemMeta warpMeta = warpItem.getItemMeta();
        warpMeta.displayName(plugin.format(plugin.getConfigManager().getSecondaryColor() + "Buy Warp Slot"));
        List<Component> warpLore = new ArrayList<>();
        warpLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Cost: " + plugin.getEconomyManager().formatCurrency(warpCost)));
        warpLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Current: " +
                plugin.getWarpManager().getPlayerWarpCount(player.getUniqueId()) + "/" + plugin.getWarpManager().getMaxWarps(player)));
        warpLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Available: " + remainingWarps));
        if (remainingWarps == 0) {
            warpLore.add(plugin.format(plugin.getConfigManager().getErrorColor() + "MAX REACHED"));
        } else {
            warpLore.add(plugin.format(plugin.getConfigManager().getSuccessColor() + "Click to buy!"));
        }
        warpMeta.lore(warpLore);
        warpItem.setItemMeta(warpMeta);
        inv.setItem(15, warpItem);

        ItemStack infoItem = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = infoItem.getItemMeta();
        infoMeta.displayName(plugin.format(plugin.getConfigManager().getSecondaryColor() + "Information"));
        List<Component> infoLore = new ArrayList<>();
        infoLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Each purchase doubles the cost!"));
        infoLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Homes are private teleport points"));
        infoLore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Warps are public teleport points"));
        infoMeta.lore(infoLore);
        infoItem.setItemMeta(infoMeta);
        inv.setItem(22, infoItem);

        // Stored so the click handler can tell this menu apart from any other inventory.
        playerInventories.put(player.getUniqueId(), inv);
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        Inventory inv = playerInventories.get(player.getUniqueId());

        // Identity comparison: only the instance created for this player counts. Every other
        // inventory, including another player's shop menu, is left alone.
        if (inv == null || event.getInventory() != inv) return;

        // event.getInventory() is the top inventory of the view, so every click while this menu is
        // open is cancelled, including clicks in the player's own inventory area; no items can
        // move in or out.
        event.setCancelled(true);

        // Raw slot, so clicks in the player's own inventory don't match shop slots
        int slot = event.getRawSlot();

        // The remaining slots are rechecked at click time, because the numbers shown in the menu
        // may be stale.
        if (slot == 11) {
            int remaining = plugin.getShopManager().getRemainingHomeSlots(player);
            if (remaining <= 0) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ You've reached the maximum number of home slots!"));
                return;
            }
            // The menu closes only when the purchase returns true; on false it stays open and
            // nothing else is sent from here.
            if (plugin.getShopManager().buyHomeSlot(player)) {
                player.closeInventory();
            }
        } else if (slot == 15) {
            int remaining = plugin.getShopManager().getRemainingWarpSlots(player);
            if (remaining <= 0) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ You've reached the maximum number of warp slots!"));
                return;
            }
            if (plugin.getShopManager().buyWarpSlot(player)) {
                player.closeInventory();
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        // Removing the entry makes later clicks match only the instance from the next /shop.
        playerInventories.remove(player.getUniqueId());
    }
}
