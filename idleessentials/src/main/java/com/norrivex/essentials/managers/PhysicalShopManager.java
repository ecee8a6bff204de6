/*
 * Keeps player shops in memory, keyed by the block location of each shop's frame, and persists
 * them to physicalshops.yml in the plugin data folder. loadData turns each saved key of the form
 * "world,x,y,z" back into a Location and a PhysicalShop, and saveAll rebuilds that section from
 * the map. A valid shop is a frame block with a glass block directly above it and a chest above
 * the glass. A purchase moves money from buyer to owner through the economy manager, gives the
 * buyer one item and lowers the stock by one.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PhysicalShopManager {

    private final IdleEssentials plugin;
    private final File dataFile;
    /**
     * Replaced by each loadData call; saveAll writes into whatever instance was loaded last.
     */
    private FileConfiguration dataConfig;
    /**
     * Lookups need a Location equal in world and in all coordinates, so keys carry whole block
     * coordinates.
     */
    private final Map<Location, PhysicalShop> shops;

    public PhysicalShopManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "physicalshops.yml");
        this.shops = new HashMap<>();
        loadData();
    }

    private void loadData() {
        // A failure to create the file is only logged, and loading still goes on.
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); }
            catch (IOException e) { plugin.getLogger().warning("Could not create physical shops file: " + e.getMessage()); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (dataConfig.contains("shops")) {
            // getKeys(false) returns only the direct children, one per shop location, not their
            // owner or price subkeys.
            for (String key : dataConfig.getConfigurationSection("shops").getKeys(false)) {
                try {
                    // For example "world,10,64,-5" gives world "world" and x=10, y=64, z=-5.
                    String[] parts = key.split(",");
                    World world = Bukkit.getWorld(parts[0]);
                    // A shop whose world is not loaded is skipped without a warning and never
                    // enters the map.
                    if (world == null) continue;
                    int x = Integer.parseInt(parts[1]);
                    int y = Integer.parseInt(parts[2]);
                    int z = Integer.parseInt(parts[3]);
                    Location loc = new Location(world, x, y, z);

                    String path = "shops." + key;
                    // A missing owner or an unknown displayItem name throws here, and the catch
                    // below skips only this shop.
                    UUID owner = UUID.fromString(dataConfig.getString(path + ".owner"));
                    double price = dataConfig.getDouble(path + ".price");
                    // Defaults when a value is absent: stock 0, enabled true and displayItem
                    // STONE.
                    int stock = dataConfig.getInt(path + ".stock", 0);
                    boolean enabled = dataConfig.getBoolean(path + ".enabled", true);
                    Material displayItem = Material.valueOf(dataConfig.getString(path + ".displayItem", "STONE"));

                    shops.put(loc, new PhysicalShop(loc, owner, price, stock, enabled, displayItem));
                } catch (Exception e) {
                    plugin.getLogger().warning("Error loading physical shop: " + key);
                }
            }
        }
    }

    public void saveAll() {
        // Clearing the whole section first means shops removed from the map do not stay in the
        // file.
        dataConfig.set("shops", null);
        for (Map.Entry<Location, PhysicalShop> entry : shops.entrySet()) {
            Location loc = entry.getKey();
            PhysicalShop shop = entry.getValue();
            // Builds the same "world,x,y,z" key that loadData splits, so a save followed by a load
            // gives back the same keys.
            String key = loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
            String path = "shops." + key;
            dataConfig.set(path + ".owner", shop.getOwner().toString());
            dataConfig.set(path + ".price", shop.getPrice());
            dataConfig.set(path + ".stock", shop.getStock());
            dataConfig.set(path + ".enabled", shop.isEnabled());
            dataConfig.set(path + ".displayItem", shop.getDisplayItem().name());
        }
        try { dataConfig.save(dataFile); }
        catch (IOException e) { plugin.getLogger().warning("Could not save physical shops file: " + e.getMessage()); }
    }

    public void reload() {
        // Saving before clearing keeps in-memory changes such as stock and removals, which would
        // otherwise be lost when the map is read again from disk.
        saveAll();
        shops.clear();
        loadData();
    }

    public boolean isValidShopStructure(Location frameLoc) {
        Block frameBlock = frameLoc.getBlock();
        Block glassBlock = frameBlock.getRelative(BlockFace.UP);
        Block chestBlock = glassBlock.getRelative(BlockFace.UP);

        // Any material whose name contains GLASS passes, such as stained glass or glass panes.
        if (glassBlock.getType() != Material.GLASS && !glassBlock.getType().name().contains("GLASS")) return false;
        if (!(chestBlock.getState() instanceof Chest)) return false;
        return true;
    }

    public boolean createShop(Location frameLoc, UUID owner, double price, Material displayItem) {
        if (!isValidShopStructure(frameLoc)) return false;
        // Map lookup relies on Location equality, so callers pass the block-aligned location of the
        // frame's block, the same one loadData creates.
        if (shops.containsKey(frameLoc)) return false;
        // New shops start disabled with zero stock, so buyFromShop refuses them until they are
        // enabled and restocked.
        shops.put(frameLoc, new PhysicalShop(frameLoc, owner, price, 0, false, displayItem));
        return true;
    }

    public boolean removeShop(Location frameLoc) {
        // Removes only the record; the blocks stay, and the file changes at the next saveAll.
        return shops.remove(frameLoc) != null;
    }

    public PhysicalShop getShop(Location frameLoc) { return shops.get(frameLoc); }
    public boolean hasShop(Location frameLoc) { return shops.containsKey(frameLoc); }

    /**
     * Returns false with nothing changed if the shop is missing or disabled, is out of stock, the
     * buyer is offline, or the buyer lacks funds, checked in that order.
     */
    public boolean buyFromShop(Location frameLoc, UUID buyerId) {
        PhysicalShop shop = shops.get(frameLoc);
        if (shop == null || !shop.isEnabled()) return false;
        if (shop.getStock() <= 0) return false;

        Player buyer = Bukkit.getPlayer(buyerId);
        if (buyer == null || !buyer.isOnline()) return false;

        if (!plugin.getEconomyManager().hasEnough(buyerId, shop.getPrice())) return false;

        // Money moves before the item is handed over and the stock is lowered.
        plugin.getEconomyManager().transfer(buyerId, shop.getOwner(), shop.getPrice());

        ItemStack item = new ItemStack(shop.getDisplayItem(), 1);
        // What does not fit in the inventory is dropped at the buyer's feet.
        buyer.getInventory().addItem(item).values().forEach(left -> buyer.getWorld().dropItemNaturally(buyer.getLocation(), left));

        // Each call sells exactly one item.
        shop.setStock(shop.getStock() - 1);

        Player owner = Bukkit.getPlayer(shop.getOwner());
        if (owner != null && owner.isOnline()) {
            owner.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() +
                    "✔ Someone bought " + shop.getDisplayItem().name() + " from your shop for " +
                    plugin.getEconomyManager().formatCurrency(shop.getPrice())));
        }
        return true;
    }

    /**
     * The amount is added as given, so a negative amount lowers the stock and there is no upper
     * bound.
     */
    public void restockShop(Location frameLoc, int amount) {
        PhysicalShop shop = shops.get(frameLoc);
        if (shop != null) {
            shop.setStock(shop.getStock() + amount);
        }
    }

    /**
     * A live view of the map's values, so later creations and removals show up in it.
     */
    public Collection<PhysicalShop> getAllShops() { return shops.values(); }

    /**
     * Location, owner and display item are fixed, while price, stock and enabled can change after
     * creation.
     */
    public static class PhysicalShop {
        private final Location location;
        private final UUID owner;
        private double price;
        private int stock;
        private boolean enabled;
        private final Material displayItem;

        public PhysicalShop(Location location, UUID owner, double price, int stock, boolean enabled, Material displayItem) {
            this.location = location;
            this.owner = owner;
            this.price = price;
            this.stock = stock;
            this.enabled = enabled;
            this.displayItem = displayItem;
        }

        public Location getLocation() { return location; }
        public UUID getOwner() { return owner; }
        public double getPrice() { return price; }
        public void setPrice(double price) { this.price = price; }
        public int getStock() { return stock; }
        public void setStock(int stock) { this.stock = stock; }
        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public Material getDisplayItem() { return displayItem; }
    }
}
