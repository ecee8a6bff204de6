/*
 * Keeps per-player preference flags, backed by a settings.yml file in the plugin's data folder and
 * cached in memory by UUID. The file is loaded at construction and on reload. getSettings fills
 * the cache lazily from the YAML tree under players.<uuid>, and savePlayerSettings writes a cached
 * entry back and saves the whole file. Changes made to a returned PlayerSettings object live only
 * in the cache until savePlayerSettings is called for that player.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SettingsManager {
    
    private final IdleEssentials plugin;
    private final File settingsFile;
    private FileConfiguration settingsConfig;
    
    /**
     * Cache of loaded settings. An entry stays until reload, so repeated getSettings calls return
     * the same mutable object.
     */
    private final Map<UUID, PlayerSettings> playerSettings;
    
    public SettingsManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.settingsFile = new File(plugin.getDataFolder(), "settings.yml");
        this.playerSettings = new HashMap<>();
        loadSettings();
    }
    
    private void loadSettings() {
        if (!settingsFile.exists()) {
            try {
                // If the file cannot be created, only a warning is logged; loading still proceeds
                // and gives an empty configuration when nothing is readable.
                settingsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create settings file: " + e.getMessage());
            }
        }
        settingsConfig = YamlConfiguration.loadConfiguration(settingsFile);
    }
    
    public void saveSettings() {
        try {
            settingsConfig.save(settingsFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save settings file: " + e.getMessage());
        }
    }
    
    public PlayerSettings getSettings(UUID playerId) {
        // A player with no section in the file gets the constructor defaults. With a section, any
        // missing key falls back to the same defaults, so partial entries still load.
        return playerSettings.computeIfAbsent(playerId, id -> {
            String path = "players." + id.toString();
            PlayerSettings settings = new PlayerSettings();
            
            if (settingsConfig.contains(path)) {
                settings.setSafetyConfirmation(settingsConfig.getBoolean(path + ".safety-confirmation", true));
                settings.setAutoAccept(settingsConfig.getBoolean(path + ".auto-accept", false));
                settings.setShowParticles(settingsConfig.getBoolean(path + ".show-particles", true));
                settings.setPlaySounds(settingsConfig.getBoolean(path + ".play-sounds", true));
            }
            
            return settings;
        });
    }
    
    public void savePlayerSettings(UUID playerId) {
        // Only players already in the cache are written; an uncached UUID does nothing.
        PlayerSettings settings = playerSettings.get(playerId);
        if (settings != null) {
            String path = "players." + playerId.toString();
            settingsConfig.set(path + ".safety-confirmation", settings.isSafetyConfirmation());
            settingsConfig.set(path + ".auto-accept", settings.isAutoAccept());
            settingsConfig.set(path + ".show-particles", settings.isShowParticles());
            settingsConfig.set(path + ".play-sounds", settings.isPlaySounds());
            // Each call writes the entire file, not just this player's section.
            saveSettings();
        }
    }
    
    public void reload() {
        loadSettings();
        // Cleared after the file reload so the next getSettings reads fresh values; cached changes
        // not yet saved are discarded.
        playerSettings.clear();
    }
    
    /**
     * Plain mutable holder. The constructor defaults must match the fallback values used in
     * getSettings, or a player with no saved section would differ from one with a partial section.
     */
    public static class PlayerSettings {
        private boolean safetyConfirmation;
        private boolean autoAccept;
        private boolean showParticles;
        private boolean playSounds;
        
        public PlayerSettings() {
            this.safetyConfirmation = true;
            this.autoAccept = false;
            this.showParticles = true;
            this.playSounds = true;
        }
        
        public boolean isSafetyConfirmation() { return safetyConfirmation; }
        public void setSafetyConfirmation(boolean safetyConfirmation) { this.safetyConfirmation = safetyConfirmation; }
        
        public boolean isAutoAccept() { return autoAccept; }
        public void setAutoAccept(boolean autoAccept) { this.autoAccept = autoAccept; }
        
        public boolean isShowParticles() { return showParticles; }
        public void setShowParticles(boolean showParticles) { this.showParticles = showParticles; }
        
        public boolean isPlaySounds() { return playSounds; }
        public void setPlaySounds(boolean playSounds) { this.playSounds = playSounds; }
    }
}
