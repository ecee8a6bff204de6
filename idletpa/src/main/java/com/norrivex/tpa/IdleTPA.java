/*
 * Starts the teleport-request plugin. On enable it writes the default config if needed, builds the
 * managers, binds each command name to its handler, registers the teleport listener and starts the
 * request cleanup task; on disable it cancels pending teleports, clears requests and saves
 * settings. Other classes reach the managers through the getters here, so they stay null until
 * onEnable has run. format turns config text, with legacy ampersand codes or MiniMessage tags,
 * into a chat component.
 */
package com.norrivex.tpa;

import com.norrivex.tpa.commands.IdleTPACommand;
import com.norrivex.tpa.commands.TPACommand;
import com.norrivex.tpa.commands.TPAHereCommand;
import com.norrivex.tpa.commands.TPALockCommand;
import com.norrivex.tpa.commands.TPAToggleCommand;
import com.norrivex.tpa.commands.TPAcceptCommand;
import com.norrivex.tpa.commands.TPCancelCommand;
import com.norrivex.tpa.commands.TPDenyCommand;
import com.norrivex.tpa.listeners.TeleportListener;
import com.norrivex.tpa.managers.ConfigManager;
import com.norrivex.tpa.managers.CooldownManager;
import com.norrivex.tpa.managers.RequestManager;
import com.norrivex.tpa.managers.SafetyManager;
import com.norrivex.tpa.managers.SettingsManager;
import com.norrivex.tpa.managers.TeleportManager;
import com.norrivex.tpa.util.MessageUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of the TPA plugin: creates the managers, wires the commands and the listener.
 */
public class IdleTPA extends JavaPlugin {

    /**
     * A single parser, built once and shared by format and by callers of getMiniMessage.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private ConfigManager configManager;
    private SettingsManager settingsManager;
    private RequestManager requestManager;
    private CooldownManager cooldownManager;
    private SafetyManager safetyManager;
    private TeleportManager teleportManager;

    @Override
    public void onEnable() {
        // Writes config.yml from the jar only when none exists, so a first start has a config on
        // disk before the managers are built.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        settingsManager = new SettingsManager(this);
        requestManager = new RequestManager(this);
        cooldownManager = new CooldownManager(this);
        safetyManager = new SafetyManager(this);
        teleportManager = new TeleportManager(this);

        // getCommand gives null for a name not declared in plugin.yml, so each name here must be
        // declared there or enabling fails.
        getCommand("tpa").setExecutor(new TPACommand(this));
        getCommand("tpahere").setExecutor(new TPAHereCommand(this));
        getCommand("tpaccept").setExecutor(new TPAcceptCommand(this));
        getCommand("tpdeny").setExecutor(new TPDenyCommand(this));
        getCommand("tpcancel").setExecutor(new TPCancelCommand(this));
        getCommand("tpatoggle").setExecutor(new TPAToggleCommand(this));
        getCommand("tpalock").setExecutor(new TPALockCommand(this));
        getCommand("idletpa").setExecutor(new IdleTPACommand(this));

        getServer().getPluginManager().registerEvents(new TeleportListener(this), this);
        requestManager.startCleanupTask();
    }

    @Override
    public void onDisable() {
        teleportManager.cancelAllTeleports();
        requestManager.clearAllRequests();
        settingsManager.saveSettings();
    }

    public Component format(String text) {
        // Legacy codes are turned into tags first, so "&cNo" and "<red>No" both render red.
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
}
