// Stand-in for Minecraft 1.20.1 Blocks: the blocks the mod names, plus every wool and bed colour and ice
// (schematic markers), registered by id for the block lookup that block-state strings are parsed against.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Blocks */
public class class_2246 {
    /**
     * An id not registered here gives null from byId, whereas the game's block registry gives air
     * for an unknown id.
     */
    private static final Map<String, class_2248> BY_ID = new LinkedHashMap<>();

    public static final class_2248 field_10124 = air();
    // Island ground and the bots' building blocks.
    public static final class_2248 field_9979 = stone("sandstone", 0.8f);
    public static final class_2248 field_10361 = stone("cut_sandstone", 0.8f);
    public static final class_2248 field_10467 = stone("smooth_sandstone", 2.0f);
    public static final class_2248 field_10292 = stone("chiseled_sandstone", 0.8f);
    public static final class_2248 field_10471 = stone("end_stone", 3.0f);
    public static final class_2248 field_10033 = add(new class_2248("minecraft:glass", class_265.FULL, 0.3f, class_2498.GLASS)).transparent();
    // The centre island.
    public static final class_2248 field_10153 = stone("quartz_block", 0.8f);
    public static final class_2248 field_23868 = stone("quartz_bricks", 0.8f);
    public static final class_2248 field_9978 = stone("smooth_quartz", 2.0f);
    /**
     * Quartz pillars, logs and deepslate carry no axis property in this stub, unlike the game, so
     * a state string such as "minecraft:oak_log[axis=x]" is rejected as naming an unknown
     * property.
     */
    public static final class_2248 field_10437 = stone("quartz_pillar", 0.8f);
    // Generator and shop markers.
    public static final class_2248 field_10104 = stone("bricks", 2.0f);
    public static final class_2248 field_10085 = metal("iron_block", 5.0f);
    public static final class_2248 field_10205 = metal("gold_block", 3.0f);
    public static final class_2248 field_10234 = metal("emerald_block", 5.0f);
    /**
     * In this stub the chest has no facing, type or waterlogged properties, although the game's
     * chest has all three, so a schematic state that sets them fails to parse.
     */
    public static final class_2248 field_10034 = add(new class_2248("minecraft:chest",
            class_265.cuboid(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0), 2.5f, class_2498.WOOD))
            .withBlockEntity(class_2595::new);
    // Decoration: posts, lights, a tree, the keel, keeps and the centrepiece.
    public static final class_2248 field_10620 = add(new class_2248("minecraft:oak_fence",
            class_265.cuboid(0.375, 0, 0.375, 0.625, 1.5, 0.625), 2.0f, class_2498.WOOD));
    /**
     * The lantern has no hanging or waterlogged property here, unlike the game's lantern.
     */
    public static final class_2248 field_16541 = add(new class_2248("minecraft:lantern",
            class_265.cuboid(5 / 16.0, 0, 5 / 16.0, 11 / 16.0, 9 / 16.0, 11 / 16.0), 3.5f, class_2498.METAL)).tool();
    public static final class_2248 field_10431 = add(new class_2248("minecraft:oak_log", class_265.FULL, 2.0f, class_2498.WOOD));
    /**
     * The leaves have no distance, persistent or waterlogged property here, unlike the game.
     */
    public static final class_2248 field_10503 = add(new class_2248("minecraft:oak_leaves", class_265.FULL, 0.2f, class_2498.GRASS)).transparent();
    public static final class_2248 field_10340 = stone("stone", 1.5f);
    public static final class_2248 field_10115 = stone("andesite", 1.5f);
    public static final class_2248 field_28888 = stone("deepslate", 3.0f);
    public static final class_2248 field_10056 = stone("stone_bricks", 1.5f);
    public static final class_2248 field_10093 = stone("polished_andesite", 1.5f);
    public static final class_2248 field_10552 = stone("chiseled_stone_bricks", 1.5f);
    /**
     * The slab here is always a bottom half with no type or waterlogged property, whereas the
     * game's slab has both.
     */
    public static final class_2248 field_10131 = add(new class_2248("minecraft:stone_brick_slab",
            class_265.cuboid(0, 0, 0, 1, 0.5, 1), 2.0f, class_2498.STONE)).tool();
    public static final class_2248 field_10174 = add(new class_2248("minecraft:sea_lantern", class_265.FULL, 0.3f, class_2498.GLASS));
    // Team wool and beds.
    public static final class_2248 field_10446 = wool(class_1767.field_7952);
    public static final class_2248 field_10314 = wool(class_1767.field_7964);
    public static final class_2248 field_10514 = wool(class_1767.field_7966);
    public static final class_2248 field_10170 = wool(class_1767.field_7942);
    public static final class_2248 field_10490 = wool(class_1767.field_7947);
    public static final class_2248 field_10294 = wool(class_1767.field_7951);
    public static final class_2248 field_10459 = wool(class_1767.field_7954);
    public static final class_2248 field_10423 = wool(class_1767.field_7944);
    public static final class_2248 field_10120 = bed(class_1767.field_7952);
    public static final class_2248 field_10069 = bed(class_1767.field_7964);
    public static final class_2248 field_10527 = bed(class_1767.field_7966);
    public static final class_2248 field_10561 = bed(class_1767.field_7942);
    public static final class_2248 field_10356 = bed(class_1767.field_7947);
    public static final class_2248 field_10621 = bed(class_1767.field_7951);
    public static final class_2248 field_10610 = bed(class_1767.field_7954);
    public static final class_2248 field_10141 = bed(class_1767.field_7944);

    static {
        // Bed markers in schematics, and the colours no constant names.
        add(new class_2248("minecraft:ice", class_265.FULL, 0.5f, class_2498.GLASS)).transparent();
        for (class_1767 colour : class_1767.values()) {
            if (!BY_ID.containsKey("minecraft:" + colour.method_7792() + "_wool")) wool(colour);
            if (!BY_ID.containsKey("minecraft:" + colour.method_7792() + "_bed")) bed(colour);
        }
    }

    /** The block registered as {@code id} ("minecraft:..."), or null. */
    public static class_2248 byId(String id) { return BY_ID.get(id); }

    private static class_2248 add(class_2248 block) {
        BY_ID.put(block.id(), block);
        return block;
    }

    private static class_2248 air() {
        class_2248 air = add(new class_2248("minecraft:air", class_265.EMPTY, 0.0f, class_2498.STONE));
        air.air = true;
        return air;
    }

    /** A stone-like full cube: mined with a pickaxe. */
    private static class_2248 stone(String name, float hardness) {
        return add(new class_2248("minecraft:" + name, class_265.FULL, hardness, class_2498.STONE)).tool();
    }

    private static class_2248 metal(String name, float hardness) {
        return add(new class_2248("minecraft:" + name, class_265.FULL, hardness, class_2498.METAL)).tool();
    }

    private static class_2248 wool(class_1767 colour) {
        return add(new class_2248("minecraft:" + colour.method_7792() + "_wool", class_265.FULL, 0.8f, class_2498.WOOL))
                .tag(class_3481.field_15481);
    }

    private static class_2248 bed(class_1767 colour) {
        return add(new class_2244(colour));
    }
}
