// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit;

/**
 * Only these constants exist in this stub, while the real Material has many more, so valueOf with
 * any other block or item name throws here.
 */
public enum Material {
    // Air
    AIR(true, false), CAVE_AIR(true, false), VOID_AIR(true, false),
    // Solid blocks
    STONE(false, true), CHEST(false, true), GLASS(false, true), GLASS_PANE(false, true), TNT(false, true),
    CACTUS(false, true), MAGMA_BLOCK(false, true), RESPAWN_ANCHOR(false, true), CAMPFIRE(false, true),
    SOUL_CAMPFIRE(false, true), BARRIER(false, true), LANTERN(false, true), SOUL_LANTERN(false, true),
    ACACIA_LEAVES(false, true), AZALEA_LEAVES(false, true), BIRCH_LEAVES(false, true), DARK_OAK_LEAVES(false, true),
    FLOWERING_AZALEA_LEAVES(false, true), JUNGLE_LEAVES(false, true), MANGROVE_LEAVES(false, true),
    OAK_LEAVES(false, true), SPRUCE_LEAVES(false, true),
    RED_BED(false, true), ORANGE_BED(false, true), YELLOW_BED(false, true), LIME_BED(false, true),
    GREEN_BED(false, true), CYAN_BED(false, true), LIGHT_BLUE_BED(false, true), BLUE_BED(false, true),
    PURPLE_BED(false, true), MAGENTA_BED(false, true), PINK_BED(false, true), WHITE_BED(false, true),
    LIGHT_GRAY_BED(false, true), GRAY_BED(false, true), BLACK_BED(false, true), BROWN_BED(false, true),
    // Blocks one can stand in
    WATER(false, false), LAVA(false, false), BUBBLE_COLUMN(false, false), FIRE(false, false),
    SOUL_FIRE(false, false), SWEET_BERRY_BUSH(false, false), COBWEB(false, false), SHORT_GRASS(false, false),
    FERN(false, false), DEAD_BUSH(false, false), SEAGRASS(false, false), TALL_SEAGRASS(false, false),
    SEA_PICKLE(false, false), LILY_PAD(false, false), TORCH(false, false), SOUL_TORCH(false, false),
    REDSTONE_TORCH(false, false), LIGHT(false, false), STRUCTURE_VOID(false, false),
    // Items
    BOOK(false, false), WRITTEN_BOOK(false, false), GOLD_INGOT(false, false), NETHER_STAR(false, false);

    private final boolean air;
    private final boolean solid;

    Material(boolean air, boolean solid) {
        this.air = air;
        this.solid = solid;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isSolid() {
        return solid;
    }
}
