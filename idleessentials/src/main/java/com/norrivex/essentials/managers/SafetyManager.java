/*
 * Decides whether a destination location is safe by running a fixed sequence of configurable
 * checks, each adding DangerInfo entries to a SafetyReport; the report is marked safe only when no
 * danger remains. The block at the location is treated as the feet block: fall and drowning scans
 * go downward from it, suffocation looks one block above, and fire and explosion scans cover a
 * cube around it. Per-player position locks are held in memory by UUID and let a recently locked
 * spot override every danger found. Checks read the world directly, so results reflect the blocks
 * and entities present at call time.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

public class SafetyManager {
    
    private final IdleEssentials plugin;
    /**
     * Live locks by player UUID. Each lockPosition call replaces the player's previous entry.
     * Expired entries stay until removePositionLock is called, but every reader skips them via
     * isExpired.
     */
    private final Map<UUID, SafetyLock> positionLocks;
    
    public SafetyManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.positionLocks = new HashMap<>();
    }
    
    /**
     * Perform comprehensive safety check at location
     * @param location Location to check
     * @param playerToCheck Player for position lock check (can be null)
     * @return SafetyReport with all dangers found
     */
    public SafetyReport checkSafety(Location location, Player playerToCheck) {
        SafetyReport report = new SafetyReport();
        ConfigManager config = plugin.getConfigManager();
        
        // With safety disabled, the report is marked safe with an empty danger list and no check
        // runs, not even the position lock.
        if (!config.isSafetyEnabled()) {
            report.setSafe(true);
            return report;
        }
        
        World world = location.getWorld();
        // Returns early without calling setSafe, so the report keeps its default isSafe of false
        // and carries one UNKNOWN danger.
        if (world == null) {
            report.addDanger(DangerType.UNKNOWN, "Invalid world");
            return report;
        }
        
        Block groundBlock = location.getBlock();
        
        // Check 1: Fall Danger
        if (config.isCheckFallDanger()) {
            checkFallDanger(location, groundBlock, report, config);
        }
        
        // Check 2: Fire/Lava Danger
        if (config.isCheckFireDanger()) {
            checkFireDanger(location, report, config);
        }
        
        // Check 3: Hostile Mob Danger
        if (config.isCheckMobDanger()) {
            checkMobDanger(location, report, config);
        }
        
        // Check 4: Suffocation (Solid block at head level)
        if (config.isCheckSuffocation()) {
            checkSuffocation(location, report);
        }
        
        // Check 5: Drowning (Deep water)
        if (config.isCheckDrowning()) {
            checkDrowning(location, report, config);
        }
        
        // Check 6: Contact Damage (Cactus, Magma, etc.)
        if (config.isCheckContactDamage()) {
            checkContactDamage(location, report);
        }
        
        // Check 7: Explosion Danger
        if (config.isCheckExplosionDanger()) {
            checkExplosionDanger(location, report, config);
        }
        
        // Check 8: Position Lock Override
        if (config.isPositionLockEnabled() && playerToCheck != null) {
            // Must run after all other checks, because an active nearby lock wipes every danger
            // they added.
            checkPositionLock(location, playerToCheck, report);
        }
        
        // Recomputed from the list, so a position-lock override, which emptied the list, also ends
        // as safe.
        report.setSafe(report.getDangers().isEmpty());
        return report;
    }
    
    /**
     * Check for fall dangers
     */
    private void checkFallDanger(Location location, Block groundBlock, SafetyReport report, ConfigManager config) {
        int threshold = config.getFallDangerThreshold();
        
        // Check for void below
        if (location.getY() < -64) {
            // VOID ends the fall check at once, so no FALL entry is added alongside it.
            report.addDanger(DangerType.VOID, "The destination is in the void!");
            return;
        }
        
        // Count air blocks below
        int airBlocks = 0;
        Block checkBlock = groundBlock;
        
        // Scans up to threshold + 5 blocks beneath the location's block, counting consecutive air,
        // cave air or void air, and stops at the first other block. Example: threshold 3 with air,
        // air, air, stone below gives airBlocks 3, which meets the threshold and adds FALL. A
        // threshold of 0 or less flags any location.
        for (int i = 0; i < threshold + 5; i++) {
            checkBlock = checkBlock.getRelative(BlockFace.DOWN);
            
            if (checkBlock.getType().isAir() || checkBlock.getType() == Material.CAVE_AIR || 
                checkBlock.getType() == Material.VOID_AIR) {
                airBlocks++;
            } else {
                break;
            }
        }
        
        if (airBlocks >= threshold) {
            report.addDanger(DangerType.FALL, "Dangerous fall detected (" + airBlocks + " blocks down)");
        }
    }
    
    /**
     * Check for fire/lava dangers
     */
    private void checkFireDanger(Location location, SafetyReport report, ConfigManager config) {
        int radius = config.getFireDangerRadius();
        Block center = location.getBlock();
        
        // Walks the full cube of side 2·radius+1, but the distance test below keeps only hits
        // inside a sphere. Example with radius 2: fire at offset (2,2,0) is 2.83 away and ignored,
        // while (2,0,0) at 2.0 counts.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block checkBlock = center.getRelative(x, y, z);
                    Material type = checkBlock.getType();
                    
                    if (type == Material.LAVA || type == Material.FIRE || type == Material.SOUL_FIRE ||
                        type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE) {
                        
                        double distance = Math.sqrt(x * x + y * y + z * z);
                        if (distance <= radius) {
                            // Campfires of both kinds are reported as FIRE; only lava gets its own
                            // label.
                            String dangerName = type == Material.LAVA ? "LAVA" : "FIRE";
                            report.addDanger(DangerType.FIRE, dangerName + " nearby (" + 
                                String.format("%.1f", distance) + " blocks)");
                            // Stops at the first qualifying block in x, then y, then z order. At
                            // most one FIRE entry comes from this scan, and the distance shown is
                            // not necessarily that of the nearest source.
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Check for hostile mob dangers
     */
    private void checkMobDanger(Location location, SafetyReport report, ConfigManager config) {
        int radius = config.getMobDangerRadius();
        World world = location.getWorld();
        
        if (world == null) return;
        
        List<Monster> nearbyMobs = new ArrayList<>();
        // getNearbyEntities takes half-sizes of a box, so this covers an axis-aligned cube
        // reaching radius blocks each way, not a sphere, and its corners reach farther than
        // radius.
        for (Entity entity : world.getNearbyEntities(location, radius, radius, radius)) {
            if (entity instanceof Monster monster) {
                nearbyMobs.add(monster);
            }
        }
        
        if (!nearbyMobs.isEmpty()) {
            // All matching monsters produce a single HOSTILE_MOBS entry whose text carries the
            // count.
            report.addDanger(DangerType.HOSTILE_MOBS, nearbyMobs.size() + " hostile mob(s) nearby");
        }
    }
    
    /**
     * Check for suffocation (transparent blocks like glass are safe)
     */
    private void checkSuffocation(Location location, SafetyReport report) {
        Block headBlock = location.getBlock().getRelative(BlockFace.UP);
        
        // Only dangerous if solid block - transparent blocks like glass, leaves are safe
        if (headBlock.getType().isSolid() && !isTransparent(headBlock.getType())) {
            report.addDanger(DangerType.SUFFOCATION, "Suffocation risk - solid block at head level");
        }
    }
    
    /**
     * Check for drowning dangers
     */
    private void checkDrowning(Location location, SafetyReport report, ConfigManager config) {
        int depthThreshold = config.getWaterDangerDepth();
        
        Block groundBlock = location.getBlock();
        // Applies only when the location's block itself is water or a bubble column; water that
        // starts below a dry block is never counted.
        if (groundBlock.getType() != Material.WATER && groundBlock.getType() != Material.BUBBLE_COLUMN) {
            return;
        }
        
        // Check depth; air pockets are skipped, any other block ends the scan
        int waterDepth = 1;
        Block checkBlock = groundBlock;
        
        // Depth starts at 1 for the location's own block, and at most 10 more blocks below are
        // examined, so depth tops out at 11. Example: water at the location, then water, air,
        // water, sand gives depth 3, which a threshold of 3 flags.
        for (int i = 0; i < 10; i++) {
            checkBlock = checkBlock.getRelative(BlockFace.DOWN);
            if (checkBlock.getType() == Material.WATER || checkBlock.getType() == Material.BUBBLE_COLUMN) {
                waterDepth++;
            } else if (!checkBlock.getType().isAir()) {
                break;
            }
        }
        
        if (waterDepth >= depthThreshold) {
            report.addDanger(DangerType.DROWNING, "Deep water detected (" + waterDepth + " blocks)");
        }
    }
    
    /**
     * Check for contact damage blocks (cactus, magma, sweet berry bush)
     */
    private void checkContactDamage(Location location, SafetyReport report) {
        Block groundBlock = location.getBlock();
        Material type = groundBlock.getType();
        
        // The location block itself yields at most one of these three contact entries.
        if (type == Material.CACTUS) {
            report.addDanger(DangerType.CACTUS, "Cactus at destination");
        } else if (type == Material.MAGMA_BLOCK) {
            report.addDanger(DangerType.MAGMA, "Magma block at destination");
        } else if (type == Material.SWEET_BERRY_BUSH) {
            report.addDanger(DangerType.BERRY_BUSH, "Sweet berry bush at destination");
        }
        
        // Also check the four horizontally adjacent blocks
        for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
            // Each neighbour can add its own entry, so two cacti beside the spot give two CACTUS
            // entries. Adjacent fire is reported as FIRE and may repeat an entry from the fire
            // scan.
            Block adjacent = groundBlock.getRelative(face);
            if (adjacent.getType() == Material.CACTUS) {
                report.addDanger(DangerType.CACTUS, "Cactus adjacent to destination");
            } else if (adjacent.getType() == Material.FIRE || adjacent.getType() == Material.SOUL_FIRE) {
                report.addDanger(DangerType.FIRE, "Fire adjacent to destination");
            }
        }
    }
    
    /**
     * Check for explosion risks
     */
    private void checkExplosionDanger(Location location, SafetyReport report, ConfigManager config) {
        int radius = config.getExplosionDangerRadius();
        Block center = location.getBlock();
        World world = location.getWorld();
        
        if (world == null) return;
        
        // Unlike the fire scan, the whole cube counts with no spherical cut-off. The first hit in
        // loop order ends the check with a single EXPLOSION entry.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block checkBlock = center.getRelative(x, y, z);
                    Material type = checkBlock.getType();
                    
                    // TNT
                    if (type == Material.TNT) {
                        report.addDanger(DangerType.EXPLOSION, "TNT detected nearby");
                        return;
                    }
                    
                    // Respawn Anchor in non-Nether dimensions
                    if (type == Material.RESPAWN_ANCHOR) {
                        // Respawn anchors are flagged only outside the Nether; inside it the scan
                        // continues past them.
                        if (world.getEnvironment() != World.Environment.NETHER) {
                            report.addDanger(DangerType.EXPLOSION, "Respawn anchor in non-nether dimension");
                            return;
                        }
                    }
                    
                    // Bed in Nether or End
                    if (isBed(type)) {
                        if (world.getEnvironment() == World.Environment.NETHER || 
                            world.getEnvironment() == World.Environment.THE_END) {
                            // The environment name is lower-cased into the message, so NETHER
                            // becomes nether.
                            report.addDanger(DangerType.EXPLOSION, "Bed in " + world.getEnvironment().name().toLowerCase());
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Check if position lock should override danger
     */
    private void checkPositionLock(Location location, Player player, SafetyReport report) {
        SafetyLock lock = positionLocks.get(player.getUniqueId());
        // Overrides only when a lock exists for this player, has not expired, and lies in the same
        // world within 5 blocks of the checked location.
        if (lock != null && !lock.isExpired() && lock.isNearLocation(location)) {
            report.setPositionLockOverride(true);
            report.setSafe(true);
            // Emptying the list is what lets the final emptiness test in checkSafety report safe.
            report.clearDangers();
        }
    }
    
    /**
     * Check if a block is transparent (safe for suffocation check)
     */
    private boolean isTransparent(Material material) {
        return switch (material) {
            case GLASS, GLASS_PANE, ACACIA_LEAVES, AZALEA_LEAVES, BIRCH_LEAVES,
                 DARK_OAK_LEAVES, FLOWERING_AZALEA_LEAVES, JUNGLE_LEAVES, MANGROVE_LEAVES,
                 OAK_LEAVES, SPRUCE_LEAVES, COBWEB, SHORT_GRASS, FERN, DEAD_BUSH,
                 SEAGRASS, TALL_SEAGRASS, SEA_PICKLE, LILY_PAD, TORCH, SOUL_TORCH,
                 REDSTONE_TORCH, LANTERN, SOUL_LANTERN, BARRIER, LIGHT, STRUCTURE_VOID -> true;
            // Any material not listed counts as transparent only if it is air.
            default -> material.isAir();
        };
    }
    
    /**
     * Check if material is a bed
     */
    private boolean isBed(Material material) {
        return switch (material) {
            case RED_BED, ORANGE_BED, YELLOW_BED, LIME_BED, GREEN_BED, CYAN_BED,
                 LIGHT_BLUE_BED, BLUE_BED, PURPLE_BED, MAGENTA_BED, PINK_BED,
                 WHITE_BED, LIGHT_GRAY_BED, GRAY_BED, BLACK_BED, BROWN_BED -> true;
            default -> false;
        };
    }
    
    /**
     * Set position lock for a player
     */
    public void lockPosition(Player player, Location location) {
        // The configured remember time is in seconds; SafetyLock converts it to an absolute
        // expiry.
        int rememberTime = plugin.getConfigManager().getPositionLockRememberTime();
        positionLocks.put(player.getUniqueId(), new SafetyLock(location, rememberTime));
    }
    
    /**
     * Check if player has active position lock
     */
    public boolean hasPositionLock(Player player) {
        SafetyLock lock = positionLocks.get(player.getUniqueId());
        // An expired lock reads as absent even though it remains in the map.
        return lock != null && !lock.isExpired();
    }
    
    /**
     * Remove position lock for a player
     */
    public void removePositionLock(Player player) {
        positionLocks.remove(player.getUniqueId());
    }
    
    // ==================== Data Classes ====================
    
    public static class SafetyReport {
        private final List<DangerInfo> dangers;
        /**
         * Starts false, so a report returned before the final safety assignment reads as unsafe.
         */
        private boolean isSafe;
        private boolean positionLockOverride;
        
        public SafetyReport() {
            this.dangers = new ArrayList<>();
            this.isSafe = false;
            this.positionLockOverride = false;
        }
        
        public void addDanger(DangerType type, String description) {
            dangers.add(new DangerInfo(type, description));
        }
        
        public List<DangerInfo> getDangers() {
            // Returns the live list, so changes made by callers affect the report.
            return dangers;
        }
        
        public boolean isSafe() {
            return isSafe;
        }
        
        public void setSafe(boolean safe) {
            isSafe = safe;
        }
        
        public boolean isPositionLockOverride() {
            return positionLockOverride;
        }
        
        public void setPositionLockOverride(boolean override) {
            positionLockOverride = override;
        }
        
        public void clearDangers() {
            dangers.clear();
        }
        
        public record DangerInfo(DangerType type, String description) {}
    }
    
    /**
     * Each constant pairs a display name with a colour code string. VOID and EXPLOSION share one
     * code, and SUFFOCATION and UNKNOWN share another.
     */
    public enum DangerType {
        VOID("Void", "&#FF0000"),
        FALL("Fall Damage", "&#FF8800"),
        FIRE("Fire/Lava", "&#FF4400"),
        HOSTILE_MOBS("Hostile Mobs", "&#880000"),
        SUFFOCATION("Suffocation", "&#888888"),
        DROWNING("Drowning", "&#0088FF"),
        CACTUS("Cactus", "&#00AA00"),
        MAGMA("Magma Block", "&#AA4400"),
        BERRY_BUSH("Berry Bush", "&#AA0044"),
        EXPLOSION("Explosion Risk", "&#FF0000"),
        UNKNOWN("Unknown", "&#888888");
        
        private final String displayName;
        private final String color;
        
        DangerType(String displayName, String color) {
            this.displayName = displayName;
            this.color = color;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public String getColor() {
            return color;
        }
    }
    
    /**
     * Remembers a spot and an absolute expiry time in milliseconds.
     */
    private static class SafetyLock {
        private final Location location;
        private final long expireTime;
        
        public SafetyLock(Location location, int durationSeconds) {
            // Cloned so later changes to the caller's Location cannot move the lock.
            this.location = location.clone();
            // The 1000L makes the multiplication long. Example: 300 seconds expires 300000 ms
            // after creation.
            this.expireTime = System.currentTimeMillis() + (durationSeconds * 1000L);
        }
        
        public boolean isExpired() {
            // Strict comparison, so the lock is still live at the exact expiry millisecond.
            return System.currentTimeMillis() > expireTime;
        }
        
        public boolean isNearLocation(Location other) {
            // The world check comes first because Location.distance throws for locations in
            // different worlds.
            if (!location.getWorld().equals(other.getWorld())) return false;
            return location.distance(other) < 5.0;
        }
    }
}
