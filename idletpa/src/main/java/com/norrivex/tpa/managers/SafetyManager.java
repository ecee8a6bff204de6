/*
 * Decides whether a teleport destination is safe by running a series of configurable world checks
 * around a Location and collecting each hazard into a SafetyReport. checkSafety is the single
 * entry point: each enabled check appends DangerInfo entries, and the report is marked safe only
 * when that list ends empty. Players can also hold a short-lived position lock, kept per UUID in
 * this manager's map. When a live lock lies near the destination, the final step wipes the
 * collected dangers so the spot counts as safe; lockPosition, hasPositionLock and
 * removePositionLock manage that map.
 */
package com.norrivex.tpa.managers;

import com.norrivex.tpa.IdleTPA;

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

    private final IdleTPA plugin;
    /**
     * Per-player locks keyed by UUID; expired entries are not pruned here and stay until
     * lockPosition replaces them or removePositionLock removes them.
     */
    private final Map<UUID, SafetyLock> positionLocks;

    public SafetyManager(IdleTPA plugin) {
        this.plugin = plugin;
        this.positionLocks = new HashMap<>();
    }

    /**
     * Runs the enabled checks in a fixed order over one report. With safety disabled the report
     * comes back safe and empty. A location without a world returns early with an UNKNOWN danger,
     * and isSafe stays at its false default. A null playerToCheck only skips the position-lock
     * step.
     */
    public SafetyReport checkSafety(Location location, Player playerToCheck) {
        SafetyReport report = new SafetyReport();
        ConfigManager config = plugin.getConfigManager();

        if (!config.isSafetyEnabled()) {
            report.setSafe(true);
            return report;
        }

        World world = location.getWorld();
        if (world == null) {
            report.addDanger(DangerType.UNKNOWN, "Invalid world");
            return report;
        }

        Block groundBlock = location.getBlock();

        if (config.isCheckFallDanger()) {
            checkFallDanger(location, groundBlock, report, config);
        }

        if (config.isCheckFireDanger()) {
            checkFireDanger(location, report, config);
        }

        if (config.isCheckMobDanger()) {
            checkMobDanger(location, report, config);
        }

        if (config.isCheckSuffocation()) {
            checkSuffocation(location, report);
        }

        if (config.isCheckDrowning()) {
            checkDrowning(location, report, config);
        }

        if (config.isCheckContactDamage()) {
            checkContactDamage(location, report);
        }

        if (config.isCheckExplosionDanger()) {
            checkExplosionDanger(location, report, config);
        }

        // The lock step must run after every hazard check, since an override clears whatever those
        // checks added.
        if (config.isPositionLockEnabled() && playerToCheck != null) {
            checkPositionLock(location, playerToCheck, report);
        }

        // Recomputed here rather than carried over, so a report cleared by a lock override also
        // reads safe.
        report.setSafe(report.getDangers().isEmpty());
        return report;
    }

    /**
     * Reports the void for any Y below -64 without scanning. Otherwise it counts consecutive air
     * blocks beneath the location's block, scanning at most threshold + 5 blocks. Example:
     * threshold 3 with four air blocks and then stone gives airBlocks 4, so FALL is added; two air
     * blocks and then stone adds nothing.
     */
    private void checkFallDanger(Location location, Block groundBlock, SafetyReport report, ConfigManager config) {
        int threshold = config.getFallDangerThreshold();

        if (location.getY() < -64) {
            report.addDanger(DangerType.VOID, "The destination is in the void!");
            return;
        }

        int airBlocks = 0;
        Block checkBlock = groundBlock;

        for (int i = 0; i < threshold + 5; i++) {
            checkBlock = checkBlock.getRelative(BlockFace.DOWN);
            if (checkBlock.getType().isAir() || checkBlock.getType() == Material.CAVE_AIR || checkBlock.getType() == Material.VOID_AIR) {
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
     * Scans a cube of side 2*radius+1 around the location but keeps only hits inside a sphere of
     * that radius. It stops at the first hazard in x, then y, then z scan order, so the reported
     * distance need not be the nearest; campfires are labelled FIRE. Example: radius 2 with lava
     * at offset (1,1,1) gives distance about 1.73, shown as "1.7 blocks".
     */
    private void checkFireDanger(Location location, SafetyReport report, ConfigManager config) {
        int radius = config.getFireDangerRadius();
        Block center = location.getBlock();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = center.getRelative(x, y, z);
                    Material type = block.getType();

                    if (type == Material.LAVA || type == Material.FIRE || type == Material.SOUL_FIRE ||
                            type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE) {
                        double distance = Math.sqrt(x * x + y * y + z * z);
                        if (distance <= radius) {
                            String dangerName = type == Material.LAVA ? "LAVA" : "FIRE";
                            report.addDanger(DangerType.FIRE, dangerName + " nearby (" + String.format("%.1f", distance) + " blocks)");
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts every Monster inside an axis-aligned box reaching radius blocks each way, so the
     * corners extend farther than radius. Any single mob is enough for one HOSTILE_MOBS entry,
     * with the count in its text.
     */
    private void checkMobDanger(Location location, SafetyReport report, ConfigManager config) {
        int radius = config.getMobDangerRadius();
        World world = location.getWorld();
        if (world == null) return;

        List<Monster> nearbyMobs = new ArrayList<>();
        for (Entity entity : world.getNearbyEntities(location, radius, radius, radius)) {
            if (entity instanceof Monster monster) {
                nearbyMobs.add(monster);
            }
        }

        if (!nearbyMobs.isEmpty()) {
            report.addDanger(DangerType.HOSTILE_MOBS, nearbyMobs.size() + " hostile mob(s) nearby");
        }
    }

    /**
     * Looks only at the block directly above the location's block. It is a risk when that material
     * is solid and not accepted by isTransparent.
     */
    private void checkSuffocation(Location location, SafetyReport report) {
        Block headBlock = location.getBlock().getRelative(BlockFace.UP);
        if (headBlock.getType().isSolid() && !isTransparent(headBlock.getType())) {
            report.addDanger(DangerType.SUFFOCATION, "Suffocation risk - solid block at head level");
        }
    }

    /**
     * Only runs when the location's own block is water or a bubble column, and depth starts at 1
     * for that block. Up to 10 blocks below are checked: water adds one, air is skipped without
     * counting or stopping, and any other block ends the scan, so depth tops out at 11. Example:
     * threshold 3, feet in water with two more water blocks over sand, gives depth 3 and a
     * DROWNING entry.
     */
    private void checkDrowning(Location location, SafetyReport report, ConfigManager config) {
        int depthThreshold = config.getWaterDangerDepth();
        Block groundBlock = location.getBlock();

        if (groundBlock.getType() == Material.WATER || groundBlock.getType() == Material.BUBBLE_COLUMN) {
            int waterDepth = 1;
            Block checkBlock = groundBlock;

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
    }

    /**
     * Checks the location's block for cactus, magma or a berry bush, then its four horizontal
     * neighbours for cactus or fire. Each matching neighbour adds its own entry, so two adjacent
     * cacti produce two CACTUS dangers.
     */
    private void checkContactDamage(Location location, SafetyReport report) {
        Block groundBlock = location.getBlock();
        Material type = groundBlock.getType();

        if (type == Material.CACTUS) {
            report.addDanger(DangerType.CACTUS, "Cactus at destination");
        } else if (type == Material.MAGMA_BLOCK) {
            report.addDanger(DangerType.MAGMA, "Magma block at destination");
        } else if (type == Material.SWEET_BERRY_BUSH) {
            report.addDanger(DangerType.BERRY_BUSH, "Sweet berry bush at destination");
        }

        BlockFace[] adjacentFaces = {BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
        for (BlockFace face : adjacentFaces) {
            Block adjacent = groundBlock.getRelative(face);
            if (adjacent.getType() == Material.CACTUS) {
                report.addDanger(DangerType.CACTUS, "Cactus adjacent to destination");
            } else if (adjacent.getType() == Material.FIRE || adjacent.getType() == Material.SOUL_FIRE) {
                report.addDanger(DangerType.FIRE, "Fire adjacent to destination");
            }
        }
    }

    /**
     * Scans the full cube of side 2*radius+1 without the spherical cut used for fire. It returns
     * on the first hit: any TNT, a respawn anchor outside the Nether, or a bed in the Nether or
     * the End.
     */
    private void checkExplosionDanger(Location location, SafetyReport report, ConfigManager config) {
        int radius = config.getExplosionDangerRadius();
        Block center = location.getBlock();
        World world = location.getWorld();

        if (world == null) return;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = center.getRelative(x, y, z);

                    if (block.getType() == Material.TNT) {
                        report.addDanger(DangerType.EXPLOSION, "TNT detected nearby");
                        return;
                    }

                    if (block.getType() == Material.RESPAWN_ANCHOR && world.getEnvironment() != World.Environment.NETHER) {
                        report.addDanger(DangerType.EXPLOSION, "Respawn anchor in non-nether dimension");
                        return;
                    }

                    if (isBed(block.getType()) && (world.getEnvironment() == World.Environment.NETHER || world.getEnvironment() == World.Environment.THE_END)) {
                        report.addDanger(DangerType.EXPLOSION, "Bed in " + world.getEnvironment().name().toLowerCase());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Overrides the report only when the player has an unexpired lock whose saved spot is within 5
     * blocks of this destination. In that case it sets the override flag and clears every danger
     * gathered so far.
     */
    private void checkPositionLock(Location location, Player player, SafetyReport report) {
        SafetyLock lock = positionLocks.get(player.getUniqueId());
        if (lock != null && !lock.isExpired()) {
            if (lock.isNearLocation(location)) {
                report.setPositionLockOverride(true);
                report.setSafe(true);
                report.clearDangers();
            }
        }
    }

    /**
     * Stores a fresh lock at this location lasting the configured number of seconds, replacing any
     * earlier lock for the same player.
     */
    public void lockPosition(Player player, Location location) {
        int rememberTime = plugin.getConfigManager().getPositionLockRememberTime();
        positionLocks.put(player.getUniqueId(), new SafetyLock(location, rememberTime));
    }

    public boolean hasPositionLock(Player player) {
        SafetyLock lock = positionLocks.get(player.getUniqueId());
        return lock != null && !lock.isExpired();
    }

    public void removePositionLock(Player player) {
        positionLocks.remove(player.getUniqueId());
    }

    /**
     * Listed materials, plus any air type, count as see-through, so a solid one at head level does
     * not trigger suffocation.
     */
    private boolean isTransparent(Material material) {
        return switch (material) {
            case GLASS, GLASS_PANE, ACACIA_LEAVES, AZALEA_LEAVES, BIRCH_LEAVES, DARK_OAK_LEAVES,
                    FLOWERING_AZALEA_LEAVES, JUNGLE_LEAVES, MANGROVE_LEAVES, OAK_LEAVES, SPRUCE_LEAVES,
                    COBWEB, SHORT_GRASS, FERN, DEAD_BUSH, SEAGRASS, TALL_SEAGRASS, SEA_PICKLE, LILY_PAD,
                    TORCH, SOUL_TORCH, REDSTONE_TORCH, LANTERN, SOUL_LANTERN, BARRIER, LIGHT,
                    STRUCTURE_VOID -> true;
            default -> material.isAir();
        };
    }

    private boolean isBed(Material material) {
        return switch (material) {
            case RED_BED, ORANGE_BED, YELLOW_BED, LIME_BED, GREEN_BED, CYAN_BED,
                    LIGHT_BLUE_BED, BLUE_BED, PURPLE_BED, MAGENTA_BED, PINK_BED,
                    WHITE_BED, LIGHT_GRAY_BED, GRAY_BED, BLACK_BED, BROWN_BED -> true;
            default -> false;
        };
    }

    /**
     * Mutable result filled in by checkSafety. isSafe defaults to false, so a report returned
     * before the final step reads unsafe, and getDangers hands out the live list rather than a
     * copy.
     */
    public static class SafetyReport {
        private final List<DangerInfo> dangers;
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
            return dangers;
        }

        public boolean isSafe() {
            return isSafe;
        }

        public void setSafe(boolean safe) {
            this.isSafe = safe;
        }

        public boolean isPositionLockOverride() {
            return positionLockOverride;
        }

        public void setPositionLockOverride(boolean override) {
            this.positionLockOverride = override;
        }

        public void clearDangers() {
            dangers.clear();
        }

        public record DangerInfo(DangerType type, String description) {
        }
    }

    /**
     * Each hazard category carries a display name and a colour code string, exposed through
     * getters for building messages.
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
     * Snapshot of a destination with an absolute expiry time in milliseconds. The location is
     * cloned so later changes to the caller's Location do not move the lock.
     */
    private static class SafetyLock {
        private final Location location;
        private final long expireTime;

        public SafetyLock(Location location, int durationSeconds) {
            this.location = location.clone();
            // The 1000L literal makes the multiplication long, so large durations do not overflow
            // int.
            this.expireTime = System.currentTimeMillis() + (durationSeconds * 1000L);
        }

        public boolean isExpired() {
            return System.currentTimeMillis() > expireTime;
        }

        public boolean isNearLocation(Location other) {
            if (!location.getWorld().equals(other.getWorld())) {
                return false;
            }
            // Strict comparison: a destination exactly 5 blocks away does not count as near.
            return location.distance(other) < 5.0;
        }
    }
}
