/*
 * Keeps auction listings in memory, persists them to auctionhouse.yml, and enforces a per-player
 * slot limit, a listing cooldown, tax on each sale and expiry. Each listing is held twice, in the
 * flat listings list and in its seller's list in playerListings. Adding therefore writes to both,
 * and removeListing takes a listing out of both. A repeating task and both getters hand expired
 * listings back to sellers who are online, while expired listings of offline sellers stay stored.
 * Cooldown times live only in memory and are never written to the file.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Auction House Manager handling listings, cooldowns and listing expiry
 */
public class AuctionHouseManager {

    private final IdleEssentials plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;

    /**
     * Each listing sits here and in its seller's list in playerListings. The two must stay in
     * step, which is why every removal goes through removeListing.
     */
    private final List<AuctionItem> listings;
    private final Map<UUID, List<AuctionItem>> playerListings;

    // Cooldown tracking - player UUID -> last listing timestamp
    private final Map<UUID, Long> lastListingTime;

    /**
     * Data is loaded before the timer is scheduled, so the first cleanup already sees stored
     * listings. The 1200-tick delay and period is one minute at 20 ticks per second.
     */
    public AuctionHouseManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "auctionhouse.yml");
        this.listings = new ArrayList<>();
        this.playerListings = new ConcurrentHashMap<>();
        this.lastListingTime = new ConcurrentHashMap<>();
        loadData();

        // Start cleanup task
        Bukkit.getScheduler().runTaskTimer(plugin, this::cleanupExpiredListings, 1200L, 1200L); // Every minute
    }

    /**
     * A missing file is created empty so loadConfiguration has something to read. A failure to
     * create it is only logged, and loading carries on with an empty config.
     */
    private void loadData() {
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create auction house file: " + e.getMessage());
            }
        }

        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (dataConfig.contains("listings")) {
            // Each key under listings is the listing's UUID and becomes its id again, so ids stay
            // the same across a save and load.
            for (String key : dataConfig.getConfigurationSection("listings").getKeys(false)) {
                try {
                    String path = "listings." + key;
                    UUID sellerId = UUID.fromString(dataConfig.getString(path + ".seller"));
                    Material material = Material.valueOf(dataConfig.getString(path + ".material"));
                    int amount = dataConfig.getInt(path + ".amount");
                    double price = dataConfig.getDouble(path + ".price");
                    long listedAt = dataConfig.getLong(path + ".listedAt");

                    // The stack is rebuilt from material and amount. Then the ItemMeta object that
                    // saveAll wrote is cast back and applied.
                    ItemStack item = new ItemStack(material, amount);
                    if (dataConfig.contains(path + ".meta")) {
                        ItemMeta meta = (ItemMeta) dataConfig.get(path + ".meta");
                        item.setItemMeta(meta);
                    }

                    // A bad entry, such as an unknown material, a malformed UUID or meta of the
                    // wrong type, throws into the catch below. That logs the key and skips only
                    // this listing.
                    AuctionItem auctionItem = new AuctionItem(UUID.fromString(key), sellerId, item, price, listedAt);
                    listings.add(auctionItem);
                    playerListings.computeIfAbsent(sellerId, k -> new ArrayList<>()).add(auctionItem);

                } catch (Exception e) {
                    plugin.getLogger().warning("Error loading auction listing: " + key);
                }
            }
        }
    }

    public void saveAll() {
        // Clearing the whole section first means listings sold, cancelled or returned since the
        // last save do not come back on the next load.
        dataConfig.set("listings", null);

        for (AuctionItem item : listings) {
            String path = "listings." + item.getId().toString();
            dataConfig.set(path + ".seller", item.getSellerId().toString());
            dataConfig.set(path + ".material", item.getItem().getType().name());
            dataConfig.set(path + ".amount", item.getItem().getAmount());
            dataConfig.set(path + ".price", item.getPrice());
            dataConfig.set(path + ".listedAt", item.getListedAt());
            if (item.getItem().hasItemMeta()) {
                dataConfig.set(path + ".meta", item.getItem().getItemMeta());
            }
        }

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save auction house file: " + e.getMessage());
        }
    }

    public void reload() {
        // Saving before clearing writes current memory out, so loadData rebuilds the same
        // listings. lastListingTime is not cleared, so cooldowns carry over a reload.
        saveAll();
        listings.clear();
        playerListings.clear();
        loadData();
    }

    // =============================================
    // COOLDOWN AND SLOT MANAGEMENT
    // =============================================

    /**
     * Check if player can list an item
     */
    public boolean canListItem(Player player) {
        // Compares the count of the player's unexpired listings with the configured maximum. With
        // 3 slots and 3 live listings the result is false.
        int maxSlots = plugin.getConfigManager().getMaxAhSlots();
        // When the seller has a stored list, removeIf edits that list in place, so expired entries
        // leave it for good while still remaining in listings.
        List<AuctionItem> playerItems = playerListings.getOrDefault(player.getUniqueId(), new ArrayList<>());

        // Remove expired items from count
        playerItems.removeIf(this::isExpired);

        return playerItems.size() < maxSlots;
    }

    /**
     * Check if player is on cooldown
     */
    public boolean isOnCooldown(Player player) {
        long cooldownSeconds = plugin.getConfigManager().getAhCooldownSeconds();
        Long lastTime = lastListingTime.get(player.getUniqueId());

        if (lastTime == null) return false;

        // Elapsed time is whole seconds only. With a 30 second cooldown, a listing made 29.9 s ago
        // gives elapsed 29 and still counts as on cooldown.
        long elapsed = (System.currentTimeMillis() - lastTime) / 1000;
        return elapsed < cooldownSeconds;
    }

    /**
     * Get remaining cooldown in seconds
     */
    public long getRemainingCooldown(Player player) {
        long cooldownSeconds = plugin.getConfigManager().getAhCooldownSeconds();
        Long lastTime = lastListingTime.get(player.getUniqueId());

        if (lastTime == null) return 0;

        long elapsed = (System.currentTimeMillis() - lastTime) / 1000;
        // Uses the same truncation as isOnCooldown, so that case leaves 30 − 29 = 1 second.
        // Math.max keeps the result at 0 once the cooldown has passed.
        long remaining = cooldownSeconds - elapsed;

        return Math.max(0, remaining);
    }

    // =============================================
    // LISTING OPERATIONS
    // =============================================

    /**
     * List an item for sale
     */
    public boolean listItem(Player player, ItemStack item, double price) {
        // Checks run in the order slots, cooldown, item, price. Any failure returns false with
        // nothing recorded, and the caller cannot tell which check failed.
        if (!canListItem(player)) {
            return false;
        }

        if (isOnCooldown(player)) {
            return false;
        }

        if (item == null || item.getType() == Material.AIR) {
            return false;
        }

        // A price of zero is accepted; NaN, infinities and negative prices are refused.
        if (Double.isNaN(price) || Double.isInfinite(price) || price < 0) {
            return false;
        }

        UUID listingId = UUID.randomUUID();
        // The stack is cloned so later changes to the caller's stack do not alter the listing.
        // This method does not take the item out of the player's inventory.
        AuctionItem auctionItem = new AuctionItem(listingId, player.getUniqueId(),
                item.clone(), price, System.currentTimeMillis());
        listings.add(auctionItem);
        playerListings.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(auctionItem);

        // Set cooldown
        lastListingTime.put(player.getUniqueId(), System.currentTimeMillis());

        // The cooldown clock is set only on this success path, so refused listings never start it.
        return true;
    }

    /**
     * Buy an item
     */
    public boolean buyItem(Player buyer, UUID listingId) {
        AuctionItem item = listings.stream()
                .filter(ai -> ai.getId().equals(listingId))
                .findFirst().orElse(null);

        // An expired listing cannot be bought even if cleanup has not removed it yet.
        if (item == null || isExpired(item)) {
            return false;
        }

        double price = item.getPrice();

        // Check if buyer has enough money
        if (!plugin.getEconomyManager().hasEnough(buyer, price)) {
            return false;
        }

        // Calculate tax
        double taxPercent = plugin.getConfigManager().getAhTaxPercent();
        // For example, a price of 1000 at 5% tax gives a tax of 50. The buyer pays 1000, the
        // seller is credited 950, and the tax goes to no account.
        double tax = price * (taxPercent / 100);
        double sellerAmount = price - tax;

        // Transfer money
        plugin.getEconomyManager().removeBalance(buyer, price);
        // The balance check above comes before the withdrawal. The seller is credited by UUID, so
        // payment reaches sellers who are offline too.
        plugin.getEconomyManager().addBalance(item.getSellerId(), sellerAmount);

        // Give item to buyer - AUTO-COLLECT; what does not fit is dropped at the buyer's feet
        buyer.getInventory().addItem(item.getItem().clone()).values()
                .forEach(left -> buyer.getWorld().dropItemNaturally(buyer.getLocation(), left));

        // Notify seller
        Player seller = Bukkit.getPlayer(item.getSellerId());
        // Only an online seller gets the sale notice; an offline seller gets no message.
        if (seller != null && seller.isOnline()) {
            seller.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor()
                    + "✔ Your item sold for " + plugin.getEconomyManager().formatCurrency(sellerAmount)
                    + " (after " + taxPercent + "% tax)"));
        }

        // Remove listing
        removeListing(item);

        return true;
    }

    /**
     * Cancel a listing
     */
    public boolean cancelListing(Player player, UUID listingId) {
        // Matches only a listing owned by this player. Expiry is not checked, so an expired
        // listing that is still stored can be cancelled and its item returned.
        AuctionItem item = listings.stream()
                .filter(ai -> ai.getId().equals(listingId) && ai.getSellerId().equals(player.getUniqueId()))
                .findFirst().orElse(null);

        if (item == null) return false;

        // Return item to player; what does not fit is dropped at the player's feet
        player.getInventory().addItem(item.getItem().clone()).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));

        // Remove listing
        removeListing(item);

        return true;
    }

    /**
     * AuctionItem does not override equals, so both removals match this exact instance.
     */
    private void removeListing(AuctionItem item) {
        listings.remove(item);
        List<AuctionItem> playerItems = playerListings.get(item.getSellerId());
        if (playerItems != null) {
            playerItems.remove(item);
        }
    }

    private void cleanupExpiredListings() {
        // Expired listings are gathered first and removed in a second loop, because removing from
        // listings while iterating it would throw ConcurrentModificationException.
        List<AuctionItem> expired = new ArrayList<>();
        for (AuctionItem item : listings) {
            if (isExpired(item)) {
                expired.add(item);
            }
        }

        for (AuctionItem item : expired) {
            // Return item to seller; a listing of an offline seller stays stored until they are back
            Player seller = Bukkit.getPlayer(item.getSellerId());
            if (seller != null && seller.isOnline()) {
                removeListing(item);
                seller.getInventory().addItem(item.getItem().clone()).values()
                        .forEach(left -> seller.getWorld().dropItemNaturally(seller.getLocation(), left));
                seller.sendMessage(plugin.format(plugin.getConfigManager().getWarningColor()
                        + "⚠ Your auction listing expired and was returned."));
            }
        }
    }

    private boolean isExpired(AuctionItem item) {
        int durationHours = plugin.getConfigManager().getAhListingDurationHours();
        // durationHours * 60 * 60 is computed as an int and the 1000L makes the product a long, so
        // 24 hours gives 86,400,000 ms. A listing expires only once strictly more than that has
        // passed.
        long durationMillis = durationHours * 60 * 60 * 1000L;
        return System.currentTimeMillis() - item.getListedAt() > durationMillis;
    }

    // =============================================
    // GETTERS
    // =============================================

    public List<AuctionItem> getAllListings() {
        // Both getters clear out expired listings first, so sellers who are online get their items
        // back as a side effect; expired listings of offline sellers are left out here.
        cleanupExpiredListings();
        return new ArrayList<>(listings.stream().filter(item -> !isExpired(item)).toList());
    }

    public List<AuctionItem> getPlayerListings(UUID playerId) {
        cleanupExpiredListings();
        // Returns a copy so callers cannot change the stored per-seller list. Unlike
        // getAllListings, the result is not filtered for expiry.
        return new ArrayList<>(playerListings.getOrDefault(playerId, new ArrayList<>()));
    }

    // Inner class for auction items
    public static class AuctionItem {
        /**
         * The fields are final, but the ItemStack itself can still change. The manager hands
         * players clones of it rather than the stored stack.
         */
        private final UUID id;
        private final UUID sellerId;
        private final ItemStack item;
        private final double price;
        private final long listedAt;

        public AuctionItem(UUID id, UUID sellerId, ItemStack item, double price, long listedAt) {
            this.id = id;
            this.sellerId = sellerId;
            this.item = item;
            this.price = price;
            this.listedAt = listedAt;
        }

        public UUID getId() { return id; }
        public UUID getSellerId() { return sellerId; }
        public ItemStack getItem() { return item; }
        public double getPrice() { return price; }
        public long getListedAt() { return listedAt; }
    }
}
