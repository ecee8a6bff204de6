/*
 * Reads the plugin's configuration into typed fields once at construction and again on each
 * reload, and exposes them through plain getters that other managers query when they need a value.
 * Values come from root keys and from the safety, visual, messages, sounds, particles and advanced
 * sections, each with a default used when its key is absent. Sound and particle names are turned
 * into constants during loading, so an unrecognised name is logged at load time and replaced by a
 * fallback. A reload changes what later getter calls return.
 */
package com.norrivex.tpa.managers;

import com.norrivex.tpa.IdleTPA;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;

public class ConfigManager {
    /**
     * Source of getConfig() and of the logger used when a sound or particle name is rejected.
     */
    private final IdleTPA plugin;

    /**
     * Root-level settings; when a key is missing, getInt and getBoolean return the default given
     * in loadConfig, such as 30 for timeout and 10 for cooldown.
     */
    private int timeout;
    private int cooldown;
    private int teleportDelay;
    private int maxDistance;
    private boolean allowCrossWorld;

    /**
     * Filled only from the safety section; the two position-lock fields come from its nested
     * position-lock subsection and stay false and zero on first load if that subsection is absent.
     */
    private boolean safetyEnabled;
    private boolean requireSafetyConfirmation;
    private boolean checkFallDanger;
    private int fallDangerThreshold;
    private boolean checkFireDanger;
    private int fireDangerRadius;
    private boolean checkMobDanger;
    private int mobDangerRadius;
    private boolean checkSuffocation;
    private boolean checkDrowning;
    private int waterDangerDepth;
    private boolean checkContactDamage;
    private boolean checkExplosionDanger;
    private int explosionDangerRadius;
    private boolean positionLockEnabled;
    private int positionLockRememberTime;

    /**
     * Toggles from the visual section; each defaults to true when the section exists but the key
     * is missing.
     */
    private boolean useActionBar;
    private boolean useTitles;
    private boolean useParticles;
    private boolean useSounds;
    private boolean useBossBar;

    /**
     * Prefix and color strings hold ampersand codes exactly as written in the config; nothing here
     * translates them.
     */
    private String prefix;
    private boolean detailedWarnings;
    private String primaryColor;
    private String secondaryColor;
    private String successColor;
    private String errorColor;
    private String warningColor;
    private String infoColor;

    /**
     * Resolved through parseSound, so an unrecognised name becomes the fallback sound instead of
     * null; they are null only when no sounds section exists.
     */
    private Sound requestSendSound;
    private Sound requestReceiveSound;
    private Sound teleportStartSound;
    private Sound teleportCompleteSound;
    private Sound teleportCancelSound;
    private Sound safetyWarningSound;
    private Sound countdownSound;

    /**
     * Resolved through parseParticle with PORTAL as the fallback; null only when no particles
     * section exists.
     */
    private Particle teleportStartParticle;
    private Particle teleportCompleteParticle;
    private Particle teleportCancelParticle;
    private Particle safetyWarningParticle;

    /**
     * Settings from the advanced section; moveTolerance is the only decimal value, and
     * maxPendingRequests is enforced by RequestManager only when it is above zero.
     */
    private boolean cancelOnMove;
    private double moveTolerance;
    private boolean cancelOnDamage;
    private int maxPendingRequests;
    private boolean logHistory;
    private boolean adminNotify;

    /**
     * Loads immediately, so plugin.getConfig() must already return the configuration when this
     * manager is constructed.
     */
    public ConfigManager(IdleTPA plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * Reruns the same load against plugin.getConfig() without itself reloading the file; fields
     * under a missing section keep the values they held before.
     */
    public void reload() {
        loadConfig();
    }

    /**
     * Each section is fetched once and read only when present. If a section is missing, none of
     * its fields are assigned: on the first load they keep Java's defaults (false, 0 or null, not
     * the defaults written below) and on a reload they keep their old values. For example, a
     * config with no advanced section leaves maxPendingRequests at 0, so RequestManager applies no
     * cap.
     */
    private void loadConfig() {
        timeout = plugin.getConfig().getInt("timeout", 30);
        cooldown = plugin.getConfig().getInt("cooldown", 10);
        teleportDelay = plugin.getConfig().getInt("teleport-delay", 3);
        maxDistance = plugin.getConfig().getInt("max-distance", 0);
        allowCrossWorld = plugin.getConfig().getBoolean("allow-cross-world", true);

        ConfigurationSection safety = plugin.getConfig().getConfigurationSection("safety");
        if (safety != null) {
            safetyEnabled = safety.getBoolean("enabled", true);
            requireSafetyConfirmation = safety.getBoolean("require-confirmation", true);
            checkFallDanger = safety.getBoolean("check-fall-danger", true);
            fallDangerThreshold = safety.getInt("fall-danger-threshold", 10);
            checkFireDanger = safety.getBoolean("check-fire-danger", true);
            fireDangerRadius = safety.getInt("fire-danger-radius", 3);
            checkMobDanger = safety.getBoolean("check-mob-danger", true);
            mobDangerRadius = safety.getInt("mob-danger-radius", 5);
            checkSuffocation = safety.getBoolean("check-suffocation", true);
            checkDrowning = safety.getBoolean("check-drowning", true);
            waterDangerDepth = safety.getInt("water-danger-depth", 2);
            checkContactDamage = safety.getBoolean("check-contact-damage", true);
            checkExplosionDanger = safety.getBoolean("check-explosion-danger", true);
            explosionDangerRadius = safety.getInt("explosion-danger-radius", 5);

            // Read only inside the safety branch, so these two fields depend on both the outer and
            // the nested section being present.
            ConfigurationSection positionLock = safety.getConfigurationSection("position-lock");
            if (positionLock != null) {
                positionLockEnabled = positionLock.getBoolean("enabled", true);
                positionLockRememberTime = positionLock.getInt("remember-time", 300);
            }
        }

        ConfigurationSection visual = plugin.getConfig().getConfigurationSection("visual");
        if (visual != null) {
            useActionBar = visual.getBoolean("action-bar", true);
            useTitles = visual.getBoolean("titles", true);
            useParticles = visual.getBoolean("particles", true);
            useSounds = visual.getBoolean("sounds", true);
            useBossBar = visual.getBoolean("boss-bar", true);
        }

        ConfigurationSection messages = plugin.getConfig().getConfigurationSection("messages");
        if (messages != null) {
            prefix = messages.getString("prefix", "&8[&b✦&3Idle&bTPA&8] &r");
            detailedWarnings = messages.getBoolean("detailed-warnings", true);
            primaryColor = messages.getString("primary-color", "&b");
            secondaryColor = messages.getString("secondary-color", "&3");
            successColor = messages.getString("success-color", "&a");
            errorColor = messages.getString("error-color", "&c");
            warningColor = messages.getString("warning-color", "&e");
            infoColor = messages.getString("info-color", "&7");
        }

        ConfigurationSection sounds = plugin.getConfig().getConfigurationSection("sounds");
        if (sounds != null) {
            // The default string also passes through parseSound, so a missing key and a valid name
            // both yield a constant; only a name that parseSound rejects logs a warning.
            requestSendSound = parseSound(sounds.getString("request-send", "ENTITY_EXPERIENCE_ORB_PICKUP"));
            requestReceiveSound = parseSound(sounds.getString("request-receive", "BLOCK_NOTE_BLOCK_PLING"));
            teleportStartSound = parseSound(sounds.getString("teleport-start", "ENTITY_ENDERMAN_TELEPORT"));
            teleportCompleteSound = parseSound(sounds.getString("teleport-complete", "ENTITY_PLAYER_LEVELUP"));
            teleportCancelSound = parseSound(sounds.getString("teleport-cancel", "ENTITY_VILLAGER_NO"));
            safetyWarningSound = parseSound(sounds.getString("safety-warning", "BLOCK_NOTE_BLOCK_BASS"));
            countdownSound = parseSound(sounds.getString("countdown", "BLOCK_NOTE_BLOCK_HAT"));
        }

        ConfigurationSection particles = plugin.getConfig().getConfigurationSection("particles");
        if (particles != null) {
            teleportStartParticle = parseParticle(particles.getString("teleport-start", "PORTAL"));
            teleportCompleteParticle = parseParticle(particles.getString("teleport-complete", "END_ROD"));
            teleportCancelParticle = parseParticle(particles.getString("teleport-cancel", "SMOKE"));
            safetyWarningParticle = parseParticle(particles.getString("safety-warning", "ANGRY_VILLAGER"));
        }

        ConfigurationSection advanced = plugin.getConfig().getConfigurationSection("advanced");
        if (advanced != null) {
            cancelOnMove = advanced.getBoolean("cancel-on-move", true);
            moveTolerance = advanced.getDouble("move-tolerance", 1.0);
            cancelOnDamage = advanced.getBoolean("cancel-on-damage", true);
            maxPendingRequests = advanced.getInt("max-pending-requests", 5);
            logHistory = advanced.getBoolean("log-history", false);
            adminNotify = advanced.getBoolean("admin-notify", true);
        }
    }

    /**
     * Converts a configured name with Sound.valueOf, which expects a constant name such as
     * ENTITY_PLAYER_LEVELUP. A rejected name throws IllegalArgumentException, which is logged and
     * answered with the experience-orb pickup sound so loading carries on.
     */
    private Sound parseSound(String soundName) {
        try {
            return Sound.valueOf(soundName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound: " + soundName);
            return Sound.ENTITY_EXPERIENCE_ORB_PICKUP;
        }
    }

    /**
     * Same pattern as parseSound: a value such as FLAME_X is rejected by Particle.valueOf, logged
     * as a warning, and PORTAL is stored instead.
     */
    private Particle parseParticle(String particleName) {
        try {
            return Particle.valueOf(particleName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid particle: " + particleName);
            return Particle.PORTAL;
        }
    }

    /**
     * Passed by RequestManager to TeleportRequest.isExpired on every cleanup pass.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Read as whole seconds by CooldownManager, where zero or a negative value turns the cooldown
     * off.
     */
    public int getCooldown() {
        return cooldown;
    }

    public int getTeleportDelay() {
        return teleportDelay;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public boolean isAllowCrossWorld() {
        return allowCrossWorld;
    }

    public boolean isSafetyEnabled() {
        return safetyEnabled;
    }

    public boolean isRequireSafetyConfirmation() {
        return requireSafetyConfirmation;
    }

    public boolean isCheckFallDanger() {
        return checkFallDanger;
    }

    public int getFallDangerThreshold() {
        return fallDangerThreshold;
    }

    public boolean isCheckFireDanger() {
        return checkFireDanger;
    }

    public int getFireDangerRadius() {
        return fireDangerRadius;
    }

    public boolean isCheckMobDanger() {
        return checkMobDanger;
    }

    public int getMobDangerRadius() {
        return mobDangerRadius;
    }

    public boolean isCheckSuffocation() {
        return checkSuffocation;
    }

    public boolean isCheckDrowning() {
        return checkDrowning;
    }

    public int getWaterDangerDepth() {
        return waterDangerDepth;
    }

    public boolean isCheckContactDamage() {
        return checkContactDamage;
    }

    public boolean isCheckExplosionDanger() {
        return checkExplosionDanger;
    }

    public int getExplosionDangerRadius() {
        return explosionDangerRadius;
    }

    /**
     * False whenever the safety section or its position-lock subsection is absent.
     */
    public boolean isPositionLockEnabled() {
        return positionLockEnabled;
    }

    /**
     * Zero whenever the safety section or its position-lock subsection is absent.
     */
    public int getPositionLockRememberTime() {
        return positionLockRememberTime;
    }

    public boolean isUseActionBar() {
        return useActionBar;
    }

    public boolean isUseTitles() {
        return useTitles;
    }

    public boolean isUseParticles() {
        return useParticles;
    }

    public boolean isUseSounds() {
        return useSounds;
    }

    public boolean isUseBossBar() {
        return useBossBar;
    }

    /**
     * Null when the messages section is absent, as are the color getters below.
     */
    public String getPrefix() {
        return prefix;
    }

    public boolean isDetailedWarnings() {
        return detailedWarnings;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getSuccessColor() {
        return successColor;
    }

    public String getErrorColor() {
        return errorColor;
    }

    public String getWarningColor() {
        return warningColor;
    }

    public String getInfoColor() {
        return infoColor;
    }

    /**
     * Null only when the sounds section is absent; otherwise a constant, possibly the fallback.
     */
    public Sound getRequestSendSound() {
        return requestSendSound;
    }

    public Sound getRequestReceiveSound() {
        return requestReceiveSound;
    }

    public Sound getTeleportStartSound() {
        return teleportStartSound;
    }

    public Sound getTeleportCompleteSound() {
        return teleportCompleteSound;
    }

    public Sound getTeleportCancelSound() {
        return teleportCancelSound;
    }

    public Sound getSafetyWarningSound() {
        return safetyWarningSound;
    }

    public Sound getCountdownSound() {
        return countdownSound;
    }

    /**
     * Null only when the particles section is absent; otherwise a constant, possibly PORTAL as
     * fallback.
     */
    public Particle getTeleportStartParticle() {
        return teleportStartParticle;
    }

    public Particle getTeleportCompleteParticle() {
        return teleportCompleteParticle;
    }

    public Particle getTeleportCancelParticle() {
        return teleportCancelParticle;
    }

    public Particle getSafetyWarningParticle() {
        return safetyWarningParticle;
    }

    public boolean isCancelOnMove() {
        return cancelOnMove;
    }

    /**
     * Read with getDouble, so fractional distances are kept; defaults to 1.0.
     */
    public double getMoveTolerance() {
        return moveTolerance;
    }

    public boolean isCancelOnDamage() {
        return cancelOnDamage;
    }

    /**
     * Zero or a negative value means RequestManager counts no cap.
     */
    public int getMaxPendingRequests() {
        return maxPendingRequests;
    }

    public boolean isLogHistory() {
        return logHistory;
    }

    public boolean isAdminNotify() {
        return adminNotify;
    }
}
