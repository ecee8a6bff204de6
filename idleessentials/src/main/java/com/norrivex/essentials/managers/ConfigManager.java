/*
 * Loads the plugin's settings into typed fields when the object is built and again on each reload
 * call. Getters then return this cached snapshot instead of reading the configuration. Top-level
 * keys are read directly, while every other group comes from a named section, with a default for
 * each key that is absent. Sound and particle names are turned into constants by two helpers that
 * log a warning and substitute a fixed constant for a name they cannot match. A group whose whole
 * section is missing is skipped, so its fields keep whatever they held before that pass.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;

public class ConfigManager {
    
    /**
     * Supplies getConfig() for every load pass and the logger used when a sound or particle name
     * cannot be parsed.
     */
    private final IdleEssentials plugin;
    
    // General settings
    private int timeout;
    /**
     * Seconds between main requests. CooldownManager reads this on every check and treats zero or
     * a negative value as no cooldown at all.
     */
    private int cooldown;
    private int teleportDelay;
    /**
     * Read from the top-level key "teleport-delay" as an int. The homes and warps sections reuse
     * that key name as a boolean, which does not clash because those values are read from their
     * own sections.
     */
    private int maxDistance;
    private boolean allowCrossWorld;
    
    // Safety settings
    private boolean safetyEnabled;
    private boolean requireSafetyConfirmation;
    private boolean checkFallDanger;
    /**
     * The thresholds, radii and depth in this group are plain ints taken as written. No range
     * check is applied, so a zero or negative value reaches callers unchanged.
     */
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
    
    // Position lock settings
    private boolean positionLockEnabled;
    /**
     * Defaults to 300 when the key is absent. It is read only when both "safety" and the
     * "position-lock" section nested inside it exist.
     */
    private int positionLockRememberTime;
    
    // Visual settings
    private boolean useActionBar;
    private boolean useTitles;
    private boolean useParticles;
    private boolean useSounds;
    private boolean useBossBar;
    
    // Message settings
    private String prefix;
    private boolean detailedWarnings;
    private String primaryColor;
    private String secondaryColor;
    private String successColor;
    private String errorColor;
    private String warningColor;
    private String infoColor;
    
    // Sound settings
    private Sound requestSendSound;
    private Sound requestReceiveSound;
    private Sound teleportStartSound;
    private Sound teleportCompleteSound;
    private Sound teleportCancelSound;
    private Sound safetyWarningSound;
    private Sound countdownSound;
    
    // Particle settings
    private Particle teleportStartParticle;
    private Particle teleportCompleteParticle;
    private Particle teleportCancelParticle;
    private Particle safetyWarningParticle;
    
    // Advanced settings
    private boolean cancelOnMove;
    private double moveTolerance;
    private boolean cancelOnDamage;
    private int maxPendingRequests;
    private boolean logHistory;
    private boolean adminNotify;

    private int defaultHomeLimit;
    /**
     * Each of the home and warp delay flags and second counts is independent of the top-level
     * teleportDelay. Which one applies to a given teleport is decided by the callers of these
     * getters.
     */
    private boolean homeTeleportDelay;
    private int homeTeleportDelaySeconds;
    private int defaultWarpLimit;
    private boolean warpTeleportDelay;
    private int warpTeleportDelaySeconds;

    private double startingBalance;
    private String currencySymbol;

    private int maxAhSlots;
    /**
     * Held as a long and read with getLong, unlike the other whole-number settings. The default of
     * 3600 seconds is one hour.
     */
    private long ahCooldownSeconds;
    private double ahTaxPercent;
    private int ahListingDurationHours;
    
    // Shop settings
    private int baseHomeCost;
    private int baseWarpCost;
    private double costMultiplier;
    private int maxHomes;
    private int maxWarps;
    

    
    /**
     * Loads immediately, so every getter already returns configured values once construction
     * returns. The plugin's getConfig() must therefore be usable at this point.
     */
    public ConfigManager(IdleEssentials plugin) {
        this.plugin = plugin;
        loadConfig();
    }
    
    /**
     * Runs the same load pass again over the existing fields. A group whose section has since been
     * removed keeps its previous values instead of returning to its defaults.
     */
    public void reload() {
        loadConfig();
    }
    
    /**
     * Each default passed to a getter applies only when that key is absent inside a section that
     * exists. When a whole section is absent, its if-block is skipped. On the first load those
     * fields then stay at Java's zero values (false, 0, 0.0, null). For example, a missing
     * "visual" section leaves useActionBar false, even though the key default is true.
     */
    private void loadConfig() {
        // General settings
        timeout = plugin.getConfig().getInt("timeout", 30);
        cooldown = plugin.getConfig().getInt("cooldown", 10);
        teleportDelay = plugin.getConfig().getInt("teleport-delay", 3);
        maxDistance = plugin.getConfig().getInt("max-distance", 0);
        allowCrossWorld = plugin.getConfig().getBoolean("allow-cross-world", true);
        
        // Safety settings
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
            
            // Position lock
            ConfigurationSection positionLock = safety.getConfigurationSection("position-lock");
            if (positionLock != null) {
                positionLockEnabled = positionLock.getBoolean("enabled", true);
                positionLockRememberTime = positionLock.getInt("remember-time", 300);
            }
        }
        
        // Visual settings
        ConfigurationSection visual = plugin.getConfig().getConfigurationSection("visual");
        if (visual != null) {
            useActionBar = visual.getBoolean("action-bar", true);
            useTitles = visual.getBoolean("titles", true);
            useParticles = visual.getBoolean("particles", true);
            useSounds = visual.getBoolean("sounds", true);
            useBossBar = visual.getBoolean("boss-bar", true);
        }
        
        // Message settings
        ConfigurationSection messages = plugin.getConfig().getConfigurationSection("messages");
        if (messages != null) {
            // The prefix and colour defaults are stored as the raw '&'-style codes given. No
            // translation to formatting happens in this class.
            prefix = messages.getString("prefix", "&8[&b✦&3Idle&bEssentials&8] &r");
            detailedWarnings = messages.getBoolean("detailed-warnings", true);
            primaryColor = messages.getString("primary-color", "&b");
            secondaryColor = messages.getString("secondary-color", "&3");
            successColor = messages.getString("success-color", "&a");
            errorColor = messages.getString("error-color", "&c");
            warningColor = messages.getString("warning-color", "&e");
            infoColor = messages.getString("info-color", "&7");
        }
        
        // Sound settings
        ConfigurationSection sounds = plugin.getConfig().getConfigurationSection("sounds");
        if (sounds != null) {
            // The default name also goes through parseSound. A default that the running server
            // does not recognise is therefore logged and replaced the same way as a configured
            // name.
            requestSendSound = parseSound(sounds.getString("request-send", "ENTITY_EXPERIENCE_ORB_PICKUP"));
            requestReceiveSound = parseSound(sounds.getString("request-receive", "BLOCK_NOTE_BLOCK_PLING"));
            teleportStartSound = parseSound(sounds.getString("teleport-start", "ENTITY_ENDERMAN_TELEPORT"));
            teleportCompleteSound = parseSound(sounds.getString("teleport-complete", "ENTITY_PLAYER_LEVELUP"));
            teleportCancelSound = parseSound(sounds.getString("teleport-cancel", "ENTITY_VILLAGER_NO"));
            safetyWarningSound = parseSound(sounds.getString("safety-warning", "BLOCK_NOTE_BLOCK_BASS"));
            countdownSound = parseSound(sounds.getString("countdown", "BLOCK_NOTE_BLOCK_HAT"));
        }
        
        // Particle settings
        ConfigurationSection particles = plugin.getConfig().getConfigurationSection("particles");
        if (particles != null) {
            teleportStartParticle = parseParticle(particles.getString("teleport-start", "PORTAL"));
            teleportCompleteParticle = parseParticle(particles.getString("teleport-complete", "END_ROD"));
            teleportCancelParticle = parseParticle(particles.getString("teleport-cancel", "SMOKE"));
            safetyWarningParticle = parseParticle(particles.getString("safety-warning", "ANGRY_VILLAGER"));
        }
        
        // Advanced settings
        ConfigurationSection advanced = plugin.getConfig().getConfigurationSection("advanced");
        if (advanced != null) {
            cancelOnMove = advanced.getBoolean("cancel-on-move", true);
            // Read as a double, so a fractional tolerance such as 0.5 is kept. The default is 1.0.
            moveTolerance = advanced.getDouble("move-tolerance", 1.0);
            cancelOnDamage = advanced.getBoolean("cancel-on-damage", true);
            maxPendingRequests = advanced.getInt("max-pending-requests", 5);
            logHistory = advanced.getBoolean("log-history", false);
            adminNotify = advanced.getBoolean("admin-notify", true);
        }

        // Home settings
        ConfigurationSection homes = plugin.getConfig().getConfigurationSection("homes");
        if (homes != null) {
            // The default home limit is 1, while the default warp limit below is 0. Each applies
            // only when its key is missing from an existing section.
            defaultHomeLimit = homes.getInt("default-limit", 1);
            homeTeleportDelay = homes.getBoolean("teleport-delay", true);
            homeTeleportDelaySeconds = homes.getInt("delay-seconds", 3);
        }
        
        // Warp settings
        ConfigurationSection warps = plugin.getConfig().getConfigurationSection("warps");
        if (warps != null) {
            defaultWarpLimit = warps.getInt("default-limit", 0);
            warpTeleportDelay = warps.getBoolean("teleport-delay", true);
            warpTeleportDelaySeconds = warps.getInt("delay-seconds", 3);
        }
        
        // Economy settings
        ConfigurationSection economy = plugin.getConfig().getConfigurationSection("economy");
        if (economy != null) {
            startingBalance = economy.getDouble("starting-balance", 0.0);
            // The symbol stays null if the "economy" section is absent on the first load, because
            // the "$" default is used only inside that section.
            currencySymbol = economy.getString("currency-symbol", "$");
        }

        // Auction House settings
        ConfigurationSection ah = plugin.getConfig().getConfigurationSection("auction-house");
        if (ah != null) {
            maxAhSlots = ah.getInt("max-slots", 3);
            ahCooldownSeconds = ah.getLong("cooldown-seconds", 3600);
            ahTaxPercent = ah.getDouble("tax-percent", 5.0);
            ahListingDurationHours = ah.getInt("listing-duration-hours", 48);
        }
        
        // Shop settings
        ConfigurationSection shop = plugin.getConfig().getConfigurationSection("shop");
        if (shop != null) {
            // The base costs are ints while costMultiplier is a double. How they combine is left
            // to the callers of these getters.
            baseHomeCost = shop.getInt("base-home-cost", 2000);
            baseWarpCost = shop.getInt("base-warp-cost", 40000);
            costMultiplier = shop.getDouble("cost-multiplier", 5.0);
            maxHomes = shop.getInt("max-homes", 10);
            maxWarps = shop.getInt("max-warps", 5);
        }
    }
    
    /**
     * Sound.valueOf matches the exact constant name, so any difference in case or spelling fails.
     * On IllegalArgumentException the rejected name is logged as a warning and
     * ENTITY_EXPERIENCE_ORB_PICKUP is returned, so one bad entry does not abort the rest of the
     * load.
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
     * Same approach for particles. The rejected name is logged and PORTAL is returned instead.
     */
    private Particle parseParticle(String particleName) {
        try {
            return Particle.valueOf(particleName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid particle: " + particleName);
            return Particle.PORTAL;
        }
    }
    
    // Getters
    public int getTimeout() {
        return timeout;
    }
    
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
    
    public boolean isPositionLockEnabled() {
        return positionLockEnabled;
    }
    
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
     * Returns null if no load so far has found the "messages" section, since the prefix has no
     * default outside that section.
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
     * Null under the same condition for the "particles" section. Otherwise this is always a usable
     * constant, because parseParticle falls back to PORTAL.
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
    
    public double getMoveTolerance() {
        return moveTolerance;
    }
    
    public boolean isCancelOnDamage() {
        return cancelOnDamage;
    }
    
    public int getMaxPendingRequests() {
        return maxPendingRequests;
    }
    
    public boolean isLogHistory() {
        return logHistory;
    }
    
    public boolean isAdminNotify() {
        return adminNotify;
    }

    public int getDefaultHomeLimit() { return defaultHomeLimit; }
    public boolean isHomeTeleportDelay() { return homeTeleportDelay; }
    public int getHomeTeleportDelaySeconds() { return homeTeleportDelaySeconds; }
    
    public int getDefaultWarpLimit() { return defaultWarpLimit; }
    public boolean isWarpTeleportDelay() { return warpTeleportDelay; }
    public int getWarpTeleportDelaySeconds() { return warpTeleportDelaySeconds; }
    
    public double getStartingBalance() { return startingBalance; }
    public String getCurrencySymbol() { return currencySymbol; }

    public int getMaxAhSlots() { return maxAhSlots; }
    public long getAhCooldownSeconds() { return ahCooldownSeconds; }
    public double getAhTaxPercent() { return ahTaxPercent; }
    public int getAhListingDurationHours() { return ahListingDurationHours; }
    
    // Shop getters
    public int getBaseHomeCost() { return baseHomeCost; }
    public int getBaseWarpCost() { return baseWarpCost; }
    public double getCostMultiplier() { return costMultiplier; }
    public int getMaxHomes() { return maxHomes; }
    public int getMaxWarps() { return maxWarps; }
    

}
