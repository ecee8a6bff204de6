/*
 * Starts and stops the plugin: onEnable builds one instance of every manager, binds each command
 * name to its executor, registers two event listeners and then starts the request cleanup task.
 * onDisable ends pending teleports and requests, then has each data-holding manager write to disk.
 * Commands, listeners and managers all receive this object and reach each other through its
 * getters, so it is the shared hub between them. The format method turns configured color strings
 * plus message text into Adventure components for the messages the commands send.
 */
package com.norrivex.essentials;

import com.norrivex.essentials.commands.auction.AuctionHouseCommand;
import com.norrivex.essentials.commands.home.DelHomeCommand;
import com.norrivex.essentials.commands.home.HomeCommand;
import com.norrivex.essentials.commands.home.SetHomeCommand;
import com.norrivex.essentials.commands.shop.ShopCommand;
import com.norrivex.essentials.commands.tpa.IdleTPACommand;
import com.norrivex.essentials.commands.tpa.TPACommand;
import com.norrivex.essentials.commands.tpa.TPAHereCommand;
import com.norrivex.essentials.commands.tpa.TPALockCommand;
import com.norrivex.essentials.commands.tpa.TPAToggleCommand;
import com.norrivex.essentials.commands.tpa.TPAcceptCommand;
import com.norrivex.essentials.commands.tpa.TPCancelCommand;
import com.norrivex.essentials.commands.tpa.TPDenyCommand;
import com.norrivex.essentials.commands.warp.DelWarpCommand;
import com.norrivex.essentials.commands.warp.SetWarpCommand;
import com.norrivex.essentials.commands.warp.WarpCommand;
import com.norrivex.essentials.listeners.PhysicalShopListener;
import com.norrivex.essentials.listeners.TeleportListener;
import com.norrivex.essentials.managers.AuctionHouseManager;
import com.norrivex.essentials.managers.ConfigManager;
import com.norrivex.essentials.managers.CooldownManager;
import com.norrivex.essentials.managers.EconomyManager;
import com.norrivex.essentials.managers.HomeManager;
import com.norrivex.essentials.managers.PhysicalShopManager;
import com.norrivex.essentials.managers.RequestManager;
import com.norrivex.essentials.managers.SafetyManager;
import com.norrivex.essentials.managers.SettingsManager;
import com.norrivex.essentials.managers.ShopManager;
import com.norrivex.essentials.managers.TeleportManager;
import com.norrivex.essentials.managers.WarpManager;
import com.norrivex.essentials.util.MessageUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of the essentials plugin: creates the managers, wires the commands and listeners.
 */
public class IdleEssentials extends JavaPlugin {

    /**
     * One MiniMessage parser for the whole plugin, used by format and handed out by
     * getMiniMessage.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Each manager is assigned exactly once in onEnable; until then these fields, and the getters
     * that return them, are null.
     */
    private ConfigManager configManager;
    private SettingsManager settingsManager;
    private RequestManager requestManager;
    private CooldownManager cooldownManager;
    private SafetyManager safetyManager;
    private TeleportManager teleportManager;
    private EconomyManager economyManager;
    private HomeManager homeManager;
    private WarpManager warpManager;
    private ShopManager shopManager;
    private PhysicalShopManager physicalShopManager;
    private AuctionHouseManager auctionHouseManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml into the data folder only when none is there yet, so the
        // managers built next have a config file to read on a first start too.
        saveDefaultConfig();
        // All managers exist before the first command executor is created, so once enabling
        // finishes no handler that calls a getter sees a null manager.
        configManager = new ConfigManager(this);
        settingsManager = new SettingsManager(this);
        requestManager = new RequestManager(this);
        cooldownManager = new CooldownManager(this);
        safetyManager = new SafetyManager(this);
        teleportManager = new TeleportManager(this);
        economyManager = new EconomyManager(this);
        homeManager = new HomeManager(this);
        warpManager = new WarpManager(this);
        shopManager = new ShopManager(this);
        physicalShopManager = new PhysicalShopManager(this);
        auctionHouseManager = new AuctionHouseManager(this);

        // Each name must be declared in plugin.yml; otherwise getCommand returns null and
        // setExecutor throws, stopping the rest of onEnable.
        getCommand("tpa").setExecutor(new TPACommand(this));
        getCommand("tpahere").setExecutor(new TPAHereCommand(this));
        getCommand("tpaccept").setExecutor(new TPAcceptCommand(this));
        getCommand("tpdeny").setExecutor(new TPDenyCommand(this));
        getCommand("tpcancel").setExecutor(new TPCancelCommand(this));
        getCommand("tpatoggle").setExecutor(new TPAToggleCommand(this));
        getCommand("tpalock").setExecutor(new TPALockCommand(this));
        getCommand("idletpa").setExecutor(new IdleTPACommand(this));
        getCommand("sethome").setExecutor(new SetHomeCommand(this));
        getCommand("home").setExecutor(new HomeCommand(this));
        getCommand("delhome").setExecutor(new DelHomeCommand(this));
        getCommand("setwarp").setExecutor(new SetWarpCommand(this));
        getCommand("warp").setExecutor(new WarpCommand(this));
        getCommand("delwarp").setExecutor(new DelWarpCommand(this));
        getCommand("shop").setExecutor(new ShopCommand(this));
        // AuctionHouseCommand registers itself as an event listener in its own constructor, so it
        // needs no registerEvents call below.
        getCommand("ah").setExecutor(new AuctionHouseCommand(this));

        getServer().getPluginManager().registerEvents(new PhysicalShopListener(this), this);
        getServer().getPluginManager().registerEvents(new TeleportListener(this), this);
        // Started last, after every manager and handler is in place.
        requestManager.startCleanupTask();
    }

    @Override
    public void onDisable() {
        // Pending teleports and open requests are ended before anything is saved. EconomyManager
        // and HomeManager keep all changes in memory until their saveAll, which is called here.
        teleportManager.cancelAllTeleports();
        requestManager.clearAllRequests();
        economyManager.saveAll();
        homeManager.saveAll();
        warpManager.saveAll();
        shopManager.saveAll();
        physicalShopManager.saveAll();
        auctionHouseManager.saveAll();
        settingsManager.saveSettings();
    }

    /**
     * Color codes in the text are first turned into MiniMessage tags by MessageUtil, then
     * MiniMessage parses the result, so callers can put a configured color string straight in
     * front of plain text.
     */
    public Component format(String text) {
        return miniMessage.deserialize(MessageUtil.translateColorsToMiniMessage(text));
    }

    public MiniMessage getMiniMessage() {
        return miniMessage;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public SafetyManager getSafetyManager() {
        return safetyManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public WarpManager getWarpManager() {
        return warpManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public PhysicalShopManager getPhysicalShopManager() {
        return physicalShopManager;
    }

    public AuctionHouseManager getAuctionHouseManager() {
        return auctionHouseManager;
    }
}
