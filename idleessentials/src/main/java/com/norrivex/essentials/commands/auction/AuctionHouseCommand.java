/*
 * Runs the player side of the auction house: the command lists the held item for sale, cancels all
 * of the sender's listings, or opens a 54-slot chest view of the current listings. Opening the
 * view records in playerScreens which listing sits in which slot. The click handler uses that
 * record to turn a slot into a purchase, and closing any inventory drops the record. Money, slot
 * limits, cooldowns and stored listings are left to AuctionHouseManager.
 */
package com.norrivex.essentials.commands.auction;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.managers.AuctionHouseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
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

/**
 * Serves /ah (browse and buy), /ah sell <price> and /ah cancel, and listens for clicks in the
 * screen it opens. It registers itself as a listener on construction.
 */
public class AuctionHouseCommand implements CommandExecutor, Listener {

    private final IdleEssentials plugin;
    /**
     * The screen last opened for each player, with the listing shown in each of its slots.
     */
    private final Map<UUID, Screen> playerScreens;

    /**
     * listingIds.get(i) is the id of the listing shown in slot i; the list never grows past the
     * inventory size.
     */
    private record Screen(Inventory inventory, List<UUID> listingIds) {
    }

    public AuctionHouseCommand(IdleEssentials plugin) {
        this.plugin = plugin;
        this.playerScreens = new HashMap<>();

        // Registering here makes this one object both the /ah executor and the click and close
        // listener, so both sides share playerScreens.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        if (!player.hasPermission("idleessentials.ah.use")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission!"));
            return true;
        }

        // The subcommand is matched case-insensitively; no argument, or any other word, opens the
        // browse view.
        if (args.length >= 1 && args[0].equalsIgnoreCase("sell")) {
            sell(player, args);
        } else if (args.length >= 1 && args[0].equalsIgnoreCase("cancel")) {
            cancelAll(player);
        } else {
            openAuctionHouse(player);
        }
        return true;
    }

    private void sell(Player player, String[] args) {
        AuctionHouseManager ah = plugin.getAuctionHouseManager();
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Hold the item you want to sell in your main hand!"));
            return;
        }

        double price;
        try {
            // A missing price argument throws ArrayIndexOutOfBoundsException and text such as
            // "ten" throws NumberFormatException; both end in the usage message.
            price = Double.parseDouble(args[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Usage: /ah sell <price>"));
            return;
        }

        // Checks run in this order: free slots, then cooldown, then listItem's own checks, so a
        // player at the slot limit sees the slot message even while on cooldown.
        if (!ah.canListItem(player)) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ All your " +
                    plugin.getConfigManager().getMaxAhSlots() + " auction slots are in use!"));
            return;
        }
        if (ah.isOnCooldown(player)) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You can list another item in " +
                    ah.getRemainingCooldown(player) + " seconds!"));
            return;
        }

        if (ah.listItem(player, item, price)) {
            // The hand is emptied only after listItem accepted the listing, so a refused listing
            // leaves the item with the player.
            player.getInventory().setItemInMainHand(null);
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Listed " + item.getAmount() +
                    "x " + item.getType().name() + " for " + plugin.getEconomyManager().formatCurrency(price)));
        } else {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Could not list the item! The price must be 0 or more."));
        }
    }

    private void cancelAll(Player player) {
        int cancelled = 0;
        // Only cancellations that return true are counted, so a player with no listings is told 0.
        for (AuctionHouseManager.AuctionItem listing : plugin.getAuctionHouseManager().getPlayerListings(player.getUniqueId())) {
            if (plugin.getAuctionHouseManager().cancelListing(player, listing.getId())) {
                cancelled++;
            }
        }
        player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Cancelled " + cancelled +
                " listing(s); the items are back in your inventory."));
    }

    private void openAuctionHouse(Player player) {
        // 54 slots is six chest rows, so at most 54 listings are shown, in the order
        // getAllListings returns them.
        Inventory inv = Bukkit.createInventory(null, 54, Component.text("Auction House"));
        List<UUID> listingIds = new ArrayList<>();

        for (AuctionHouseManager.AuctionItem listing : plugin.getAuctionHouseManager().getAllListings()) {
            if (listingIds.size() == inv.getSize()) break;
            ItemStack display = listing.getItem().clone();
            ItemMeta meta = display.getItemMeta();
            // The price and buy lines go into a clone's lore, leaving the listed item's own lore
            // untouched; lore() is null for an item without lore, so an empty list is used then.
            List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
            lore.add(plugin.format(plugin.getConfigManager().getInfoColor() + "Price: " +
                    plugin.getEconomyManager().formatCurrency(listing.getPrice())));
            lore.add(plugin.format(plugin.getConfigManager().getSuccessColor() + "Click to buy!"));
            meta.lore(lore);
            display.setItemMeta(meta);
            // The slot is the list size before the add, so listings fill slots 0, 1, 2 and onward,
            // matching their index in listingIds.
            inv.setItem(listingIds.size(), display);
            listingIds.add(listing.getId());
        }

        playerScreens.put(player.getUniqueId(), new Screen(inv, listingIds));
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        Screen screen = playerScreens.get(player.getUniqueId());
        // The identity comparison limits this handler to the exact inventory this player was last
        // shown by /ah.
        if (screen == null || event.getInventory() != screen.inventory()) return;

        // Cancelling stops the display copy from being taken out or moved, for a click in either
        // half of the view.
        event.setCancelled(true);

        // Raw slot, so clicks in the player's own inventory don't match listing slots
        int slot = event.getRawSlot();
        // Negative raw slots from clicks outside the window, empty slots past the last listing,
        // and raw slots 54 and up in the player's own inventory are all ignored.
        if (slot < 0 || slot >= screen.listingIds().size()) return;

        if (plugin.getAuctionHouseManager().buyItem(player, screen.listingIds().get(slot))) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Purchase successful!"));
            // Closing fires the close event below, which removes this player's screen.
            player.closeInventory();
        } else {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                    "✖ Purchase failed! The item is gone or you don't have enough money."));
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        // The entry is removed on any inventory close, whichever inventory it was.
        playerScreens.remove(player.getUniqueId());
    }
}
