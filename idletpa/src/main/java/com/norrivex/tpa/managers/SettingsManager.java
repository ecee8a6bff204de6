/*
 * Keeps per-player toggles for safety confirmation, auto-accept, particles and sounds, backed by
 * settings.yml in the plugin data folder. The constructor loads the file once. getSettings then
 * lazily builds and caches a PlayerSettings per UUID from the players.<uuid> section, and
 * savePlayerSettings writes a cached entry back and saves the whole file. Changes made through the
 * setters live only in the cache until savePlayerSettings is called for that player.
 */
package com.norrivex.tpa.managers;

import com.norrivex.tpa.IdleTPA;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SettingsManager {
    private final IdleTPA plugin;
    private final File settingsFile;
    private FileConfiguration settingsConfig;

    /**
     * Cache of the settings objects handed out by getSettings; callers mutate these same
     * instances.
     */
    private final Map<UUID, PlayerSettings> playerSettings;

    public SettingsManager(IdleTPA plugin) {
        this.plugin = plugin;
        this.settingsFile = new File(plugin.getDataFolder(), "settings.yml");
        this.playerSettings = new HashMap<>();
        loadSettings();
    }

    /**
     * Creates an empty settings.yml when none exists. If creation fails, only a warning is logged
     * and loading still proceeds.
     */
    private void loadSettings() {
        if (!settingsFile.exists()) {
            try {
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

    /**
     * Reads the YAML section only on the first call for a UUID; later calls return the cached
     * object even if the file has changed. A missing section or key falls back to the same
     * defaults as the PlayerSettings field initializers.
     */
    public PlayerSettings getSettings(UUID playerId) {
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

    /**
     * Does nothing for a player never passed to getSettings, since only cached entries are
     * written. All four keys are set before the whole file is saved.
     */
    public void savePlayerSettings(UUID playerId) {
        PlayerSettings settings = playerSettings.get(playerId);
        if (settings != null) {
            String path = "players." + playerId.toString();
            settingsConfig.set(path + ".safety-confirmation", settings.isSafetyConfirmation());
            settingsConfig.set(path + ".auto-accept", settings.isAutoAccept());
            settingsConfig.set(path + ".show-particles", settings.isShowParticles());
            settingsConfig.set(path + ".play-sounds", settings.isPlaySounds());
            saveSettings();
        }
    }

    /**
     * Plain holder whose field initializers supply the defaults for new players.
     */
    public static class PlayerSettings {
        private boolean safetyConfirmation = true;
        private boolean autoAccept = false;
        private boolean showParticles = true;
        private boolean playSounds = true;

        public boolean isSafetyConfirmation() {
            return safetyConfirmation;
        }

        public void setSafetyConfirmation(boolean safetyConfirmation) {
            this.safetyConfirmation = safetyConfirmation;
        }

        public boolean isAutoAccept() {
            return autoAccept;
        }

        public void setAutoAccept(boolean autoAccept) {
            this.autoAccept = autoAccept;
        }

        public boolean isShowParticles() {
            return showParticles;
        }

        public void setShowParticles(boolean showParticles) {
            this.showParticles = showParticles;
        }

        public boolean isPlaySounds() {
            return playSounds;
        }

        public void setPlaySounds(boolean playSounds) {
            this.playSounds = playSounds;
        }
    }
}
