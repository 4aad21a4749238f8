package com.callanix.game;

import com.callanix.CallaNix;
import com.callanix.map.SchematicArena;
import com.callanix.map.Showpiece;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: one floating island per team arranged in a circle, and a diamond island in the
 * middle.
 */
public final class Arena {

    /** Horizontal half-extent of the area this arena owns, in blocks. */
    public static final int CLEAR_EXTENT = 66;
    /** Below this many blocks under the centre we do not touch the world. */
    public static final int CLEAR_BELOW = 16;
    /** How far above the centre we keep empty. */
    public static final int CLEAR_ABOVE = 28;

    /** Where every match takes place. */
    public static final int ANCHOR_X = 3000;
    public static final int ANCHOR_Z = 3000;

    /** Distance from centre island to team islands, in blocks (before scaling). */
    public static final int ISLAND_RADIUS = 44;

    /** Half-size of a team island. */
    public static final int ISLAND_HALF = 10;

    /** Half-size of the centre island. */
    public static final int CENTRE_HALF = 6;

    /** How far side islands sit out from the centre when there are two or more teams. */
    public static final int SIDE_RADIUS = 40;

    public final net.minecraft.class_2338 centre;

    /**
     * Non-air blocks in the arena volume right after the arena was built.
     */
    private final java.util.Set<net.minecraft.class_2338> originalBlocks = new java.util.HashSet<>();

    public final List<Team> teams = new ArrayList<>();
    public final List<net.minecraft.class_2338> diamondGenerators = new ArrayList<>();

    /** Generators on the side islands of the generated arena. Empty for fewer than two teams. */
    public final List<net.minecraft.class_2338> sideGenerators = new ArrayList<>();

    private static final net.minecraft.class_1767[] TEAM_COLOURS = {
            net.minecraft.class_1767.field_7964,
            net.minecraft.class_1767.field_7966,
            net.minecraft.class_1767.field_7942,
            net.minecraft.class_1767.field_7947,
            net.minecraft.class_1767.field_7951,
            net.minecraft.class_1767.field_7954,
            net.minecraft.class_1767.field_7952,
            net.minecraft.class_1767.field_7946
    };

    private static final String[] TEAM_NAMES = {
            "Red", "Blue", "Green", "Yellow", "Aqua", "Pink", "White", "Orange"
    };

    public Arena(net.minecraft.class_2338 centre) {
        this.centre = centre;
    }

    /** Was this block part of the arena when it was built? */
    public boolean isOriginal(net.minecraft.class_2338 pos) {
        // This is a set lookup, so it matches by position equality. It only answers correctly
        // after a snapshot has been taken.
        return originalBlocks.contains(pos);
    }

    /** Is this a non-air block that was not part of the arena when it was built? */
    public boolean isPlayerBuilt(net.minecraft.class_3218 level, net.minecraft.class_2338 pos) {
        // An air block never counts as player-built, including where an original block has since
        // been broken.
        if (level.method_8320(pos).method_26215()) return false;
        return !originalBlocks.contains(pos);
    }

    /**
     * The map to play on, by filename in {@code maps/} or the bundled {@code maps/} resources.
     * {@code null} uses the generated island.
     */
    public static String mapFile = "small2.schem";

    /**
     * Islands are this many times further out than {@link #ISLAND_RADIUS}, sized to match
     * the loaded map. Computed by {@link #measureScale()} after a schematic builds; 1 for
     * the generated arena.
     */
    public static double scale = 1.0;

    /** Where the islands actually sit, in blocks from the centre. */
    public double islandDistance() {
        return ISLAND_RADIUS * scale;
    }

    /**
     * Build the arena for {@code teamCount} players. Any existing matter in the volume is
     * destroyed first. The map is either {@link #mapFile} loaded from {@code maps/} or the
     * generated island; either way the same {@link Team} records come back with their
     * positions filled in.
     */
    public void generate(net.minecraft.class_3218 level, int teamCount) {
        teams.clear();
        diamondGenerators.clear();
        sideGenerators.clear();
        originalBlocks.clear();

        // This runs before scale is recalculated, so it clears with the previous map's scale. A
        // larger earlier map is therefore fully removed before a smaller one is built.
        demolish(level, centre);

        if (mapFile != null) {
            java.io.File onDisk = new java.io.File("maps", mapFile);
            try {
                String report;
                if (onDisk.isFile()) {
                    // A file in the maps/ directory takes precedence over the bundled one.
                    report = SchematicArena.build(level, this, onDisk, teamCount);
                } else {
                    try (java.io.InputStream in = Arena.class.getClassLoader().getResourceAsStream("maps/" + mapFile)) {
                        if (in == null) throw new java.io.FileNotFoundException("maps/" + mapFile);
                        report = SchematicArena.build(level, this, in, teamCount);
                    }
                }
                CallaNix.LOGGER.info("map {}: {}", mapFile, report);
                // The order matters. measureScale needs the bed positions filled in by the build.
                // finaliseGeometry needs every team position. The snapshot comes last so it
                // records all built blocks, and it uses the extent that the new scale has just
                // widened.
                measureScale();
                finaliseGeometry();
                snapshotOriginalBlocks(level);
                return;
            } catch (Exception e) {
                CallaNix.LOGGER.error("map {} failed to load, falling back to generated islands", mapFile, e);
                // Clearing mapFile is static and permanent, so every later generate call builds
                // the generated islands until another map is set. Resetting scale here restores
                // the generated-arena size for clearExtent and islandDistance.
                mapFile = null;      // fall through to the generator
                scale = 1.0;
            }
        }
        // Both the fallback path and the path with no map reach here, and the generated layout
        // always assumes scale 1.
        scale = 1.0;

        buildCentreIsland(level);
        Showpiece.keel(level, centre, CENTRE_HALF);
        Showpiece.centrepiece(level, centre);

        buildSideIslands(level, teamCount);

        for (int i = 0; i < teamCount; i++) {
            // The islands are evenly spaced around the circle, with team 0 on the positive X side.
            // Rounding to whole blocks can shift each one by up to half a block.
            double angle = 2 * Math.PI * i / teamCount;
            int cx = centre.method_10263() + (int) Math.round(Math.cos(angle) * ISLAND_RADIUS);
            int cz = centre.method_10260() + (int) Math.round(Math.sin(angle) * ISLAND_RADIUS);

            // Past eight teams the names and colours wrap around, so the ninth team shares Red's
            // name and colour.
            Team team = new Team(TEAM_NAMES[i % TEAM_NAMES.length], TEAM_COLOURS[i % TEAM_COLOURS.length]);
            team.islandCentre = new net.minecraft.class_2338(cx, centre.method_10264(), cz);
            buildTeamIsland(level, team);
            com.callanix.shop.ShopTrader.spawn(level, team);
            teams.add(team);
        }
        finaliseGeometry();
        snapshotOriginalBlocks(level);
    }

    /**
     * Set each team's home radius from how far its key positions sit from its island centre.
     */
    void finaliseGeometry() {
        for (Team team : teams) {
            if (team.islandCentre == null) continue;
            double furthest = 0;
            for (net.minecraft.class_2338 p : new net.minecraft.class_2338[]{
                    team.bedPos, team.generatorPos, team.ironGeneratorPos,
                    team.shopPos, team.chestPos, team.spawnPos
            }) {
                if (p == null) continue;
                double dx = p.method_10263() - team.islandCentre.method_10263();
                double dz = p.method_10260() - team.islandCentre.method_10260();
                furthest = Math.max(furthest, Math.sqrt(dx * dx + dz * dz));
            }
            // Leave a margin beyond the furthest position, with a minimum radius.
            team.homeRadius = Math.max(14, furthest + 6);
        }
    }

    /**
     * Work out how large this map is relative to the generated arena, from the furthest bed's
     * distance to the centre.
     */
    public void measureScale() {
        double furthest = 0;
        for (Team team : teams) {
            if (team.bedPos == null) continue;
            double dx = team.bedPos.method_10263() - centre.method_10263();
            double dz = team.bedPos.method_10260() - centre.method_10260();
            furthest = Math.max(furthest, Math.sqrt(dx * dx + dz * dz));
        }
        // A result of 1 or less means no bed was found, so the scale stays at 1. The value is also
        // never allowed below 1, so small maps never shrink the cleared volume. For example, the
        // furthest bed at 66 blocks gives 66 / 44 = 1.5.
        scale = furthest > 1 ? Math.max(1.0, furthest / ISLAND_RADIUS) : 1.0;
        CallaNix.LOGGER.info("map scale {}x (islands {} blocks out, generated arena uses {})",
                String.format("%.2f", scale), Math.round(furthest), ISLAND_RADIUS);
    }

    /**
     * Record every non-air block in the arena volume. Whatever a player places from here on
     * is not on this list.
     */
    private void snapshotOriginalBlocks(net.minecraft.class_3218 level) {
        int extent = clearExtent();
        for (int x = -extent; x <= extent; x++) {
            for (int z = -extent; z <= extent; z++) {
                for (int y = -CLEAR_BELOW; y <= CLEAR_ABOVE; y++) {
                    net.minecraft.class_2338 pos = centre.method_10069(x, y, z);
                    if (!level.method_8320(pos).method_26215()) {
                        originalBlocks.add(pos.method_10062());
                    }
                }
            }
        }
    }

    /**
     * Horizontal reach of the arena, scaled by the map with a fixed margin on top.
     */
    public static int clearExtent() {
        // At scale 1 this is 66 + 16 = 82 blocks. At scale 1.5 it is 99 + 16 = 115.
        return (int) Math.round(CLEAR_EXTENT * Math.max(1.0, scale)) + 4 * 4;
    }

    /**
     * Empty the arena volume: every non-air block is replaced with air, and dropped items and
     * villagers inside it are discarded.
     */
    public static void demolish(net.minecraft.class_3218 level, net.minecraft.class_2338 centre) {
        net.minecraft.class_2680 air = net.minecraft.class_2246.field_10124.method_9564();
        int extent = clearExtent();
        for (int x = -extent; x <= extent; x++) {
            for (int z = -extent; z <= extent; z++) {
                for (int y = -CLEAR_BELOW; y <= CLEAR_ABOVE; y++) {
                    net.minecraft.class_2338 pos = centre.method_10069(x, y, z);
                    if (!level.method_8320(pos).method_26215()) {
                        // This uses flag 2, while the building code uses flag 3. The demolition
                        // pass relies on that difference.
                        level.method_8652(pos, air, 2);
                    }
                }
            }
        }

        net.minecraft.class_238 box = new net.minecraft.class_238(
                centre.method_10263() - extent, centre.method_10264() - CLEAR_BELOW, centre.method_10260() - extent,
                centre.method_10263() + extent, centre.method_10264() + CLEAR_ABOVE, centre.method_10260() + extent);
        // Only these two entity types are removed. Players and any other entities in the volume
        // are left in place.
        for (net.minecraft.class_1297 e : level.method_18467(net.minecraft.class_1542.class, box)) {
            e.method_31472();
        }
        for (net.minecraft.class_1297 e : level.method_18467(net.minecraft.class_1646.class, box)) {
            e.method_31472();
        }
    }

    private void buildCentreIsland(net.minecraft.class_3218 level) {
        int h = CENTRE_HALF;
        net.minecraft.class_2338 c = centre;

        // Two-layer slab, the lower layer smaller.
        for (int x = -h; x <= h; x++) {
            for (int z = -h; z <= h; z++) {
                // Both layers are taxicab diamonds. The top layer reaches a distance of 9, and the
                // layer below it a distance of 6.
                if (Math.abs(x) + Math.abs(z) <= h + 3) {
                    level.method_8652(c.method_10069(x, -1, z), net.minecraft.class_2246.field_10153.method_9564(), 3);
                    if (Math.abs(x) + Math.abs(z) <= h) {
                        level.method_8652(c.method_10069(x, -2, z), net.minecraft.class_2246.field_23868.method_9564(), 3);
                    }
                }
            }
        }
        // A patch of blocks on the surface at the very middle.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                if (Math.abs(x) + Math.abs(z) <= 3) {
                    level.method_8652(c.method_10069(x, 0, z), net.minecraft.class_2246.field_9978.method_9564(), 3);
                }
            }
        }

        // Diamond generators at the four arms.
        int arm = 5;
        int[][] offsets = {{arm, 0}, {-arm, 0}, {0, arm}, {0, -arm}};
        for (int[] off : offsets) {
            net.minecraft.class_2338 gen = c.method_10069(off[0], 0, off[1]);
            diamondGenerators.add(gen);
            // The generator position is on the surface, and the block set here goes directly
            // beneath it.
            level.method_8652(gen.method_10074(), net.minecraft.class_2246.field_10205.method_9564(), 3);
        }

        // Two-high pillars at the four corners.
        int[][] pillars = {{4, 4}, {-4, 4}, {4, -4}, {-4, -4}};
        for (int[] p : pillars) {
            net.minecraft.class_2338 base = c.method_10069(p[0], 0, p[1]);
            level.method_8652(base, net.minecraft.class_2246.field_10437.method_9564(), 3);
            level.method_8652(base.method_10084(), net.minecraft.class_2246.field_10437.method_9564(), 3);
        }
    }

    /**
     * With two or more teams, build one small island between each pair of neighbouring team
     * islands, each with a generator in its middle.
     */
    private void buildSideIslands(net.minecraft.class_3218 level, int teamCount) {
        // With fewer than two teams, sideGenerators stays empty.
        if (teamCount < 2) return;

        int half = 4;
        for (int i = 0; i < teamCount; i++) {
            // The extra half step puts each side island midway in angle between team i and team i
            // + 1. Their radius of 40 is slightly inside the team radius of 44.
            double angle = 2 * Math.PI * (i + 0.5) / teamCount;
            int cx = centre.method_10263() + (int) Math.round(Math.cos(angle) * Arena.SIDE_RADIUS);
            int cz = centre.method_10260() + (int) Math.round(Math.sin(angle) * Arena.SIDE_RADIUS);
            net.minecraft.class_2338 c = new net.minecraft.class_2338(cx, centre.method_10264(), cz);

            for (int x = -half; x <= half; x++) {
                for (int z = -half; z <= half; z++) {
                    if (Math.abs(x) + Math.abs(z) <= half + 1) {
                        level.method_8652(c.method_10069(x, -1, z), net.minecraft.class_2246.field_10361.method_9564(), 3);
                    }
                }
            }
            // A block on the surface at each end along the X axis.
            level.method_8652(c.method_10069(half - 1, 0, 0), net.minecraft.class_2246.field_9979.method_9564(), 3);
            level.method_8652(c.method_10069(-(half - 1), 0, 0), net.minecraft.class_2246.field_9979.method_9564(), 3);

            level.method_8652(c.method_10074(), net.minecraft.class_2246.field_10085.method_9564(), 3);
            sideGenerators.add(c);
            Showpiece.keel(level, c, half);
        }
    }

    private void buildTeamIsland(net.minecraft.class_3218 level, Team team) {
        int h = ISLAND_HALF;
        net.minecraft.class_2338 c = team.islandCentre;

        // Layered slab, each layer down narrower than the one above.
        for (int x = -h; x <= h; x++) {
            for (int z = -h; z <= h; z++) {
                int taxi = Math.abs(x) + Math.abs(z);
                // A taxicab limit of 14 inside the 21x21 square cuts off the corners. Cells at
                // distance 13 or 14 form the rim.
                if (taxi > h + 4) continue;
                boolean rim = taxi > h + 2;

                level.method_8652(c.method_10069(x, -1, z), (rim ? net.minecraft.class_2246.field_10361 : net.minecraft.class_2246.field_9979).method_9564(), 3);
                if (taxi <= h) {
                    level.method_8652(c.method_10069(x, -2, z), net.minecraft.class_2246.field_10467.method_9564(), 3);
                }
                // The lowest layer only reaches a taxicab distance of 5.
                if (taxi <= h - 5) {
                    level.method_8652(c.method_10069(x, -3, z), net.minecraft.class_2246.field_10292.method_9564(), 3);
                }
            }
        }

        // Bed on the side away from the centre, facing inward.
        net.minecraft.class_2350 inward = facingToward(c, centre);
        team.bedFacing = inward;
        // The bed foot sits 6 blocks behind the island centre, on the side facing away from the
        // middle. placeBed puts the head one block inward, 5 blocks from the centre.
        net.minecraft.class_2338 bedFoot = c.method_10079(inward.method_10153(), h - 4);
        placeBed(level, team, bedFoot, inward);
        team.bedPos = bedFoot;

        // Wool trim marking the bed: three blocks each side of it.
        for (net.minecraft.class_2350 side : new net.minecraft.class_2350[]{inward.method_10170(), inward.method_10160()}) {
            // Offsets 5 to 7 back span the two bed blocks plus one more, at 2 blocks to each side.
            for (int back = h - 5; back <= h - 3; back++) {
                net.minecraft.class_2338 accent = c.method_10079(inward.method_10153(), back).method_10079(side, 2);
                level.method_8652(accent.method_10074(), team.woolBlock().method_9564(), 3);
            }
        }

        // Respawn point.
        team.spawnPos = c;

        // Main generator, toward the centre.
        team.generatorPos = c.method_10079(inward, 4);
        level.method_8652(team.generatorPos.method_10074(), net.minecraft.class_2246.field_10104.method_9564(), 3);

        // Iron generator off to the side.
        team.ironGeneratorPos = c.method_10079(inward.method_10170(), h - 4);
        level.method_8652(team.ironGeneratorPos.method_10074(), net.minecraft.class_2246.field_10085.method_9564(), 3);

        // Team chest.
        net.minecraft.class_2338 chest = c.method_10079(inward.method_10160(), 4);
        level.method_8652(chest.method_10074(), net.minecraft.class_2246.field_9979.method_9564(), 3);
        level.method_8652(chest, net.minecraft.class_2246.field_10034.method_9564(), 3);
        team.chestPos = chest;

        // Shop position, marked by the block beneath it.
        team.shopPos = c.method_10079(inward.method_10170(), 4);
        level.method_8652(team.shopPos.method_10074(), net.minecraft.class_2246.field_10234.method_9564(), 3);

        buildIslandCover(level, c);
        decorateTeamIsland(level, team, c, inward);

        // Underside of the island.
        Showpiece.keel(level, c, ISLAND_HALF);
        // Decorative keep.
        Showpiece.keep(level, team, c, inward);
    }

    /**
     * Dress a team island without moving anything gameplay depends on: a wool border around
     * the bed, a path toward the centre lined with lit posts, and a tree.
     */
    private void decorateTeamIsland(net.minecraft.class_3218 level, Team team, net.minecraft.class_2338 c, net.minecraft.class_2350 inward) {
        net.minecraft.class_2350 back = inward.method_10153();
        net.minecraft.class_2350 side = inward.method_10170();
        net.minecraft.class_2338 bedFoot = team.bedPos;

        // A wool ring two blocks out from the bed.
        for (int a = -2; a <= 2; a++) {
            for (int b = -2; b <= 2; b++) {
                net.minecraft.class_2338 t = bedFoot.method_10079(side, a).method_10079(inward, b);
                // The bed's own foot and head cells are skipped, so no wool is placed under the
                // bed.
                if (t.equals(bedFoot) || t.equals(bedFoot.method_10093(inward))) continue;
                // Only cells where a or b reaches ±2 get wool, which forms the outer ring of the
                // 5x5 square.
                if (Math.abs(a) < 2 && Math.abs(b) < 2) continue; // leave the centre open
                // Wool only replaces existing ground, so the ring never extends the island past
                // its edge.
                if (!level.method_8320(t.method_10074()).method_26215()) {
                    level.method_8652(t.method_10074(), team.woolBlock().method_9564(), 3);
                }
            }
        }

        // A one-wide path from the island centre toward the middle of the map.
        for (int b = 2; b <= ISLAND_HALF - 1; b++) {
            net.minecraft.class_2338 p = c.method_10079(inward, b);
            // The bricks under the bronze generator stay: they mark it.
            if (p.equals(team.generatorPos)) continue;
            if (!level.method_8320(p.method_10074()).method_26215()) {
                level.method_8652(p.method_10074(), net.minecraft.class_2246.field_10467.method_9564(), 3);
            }
        }

        // Posts to either side of the path.
        for (int b : new int[]{4, 8}) {
            for (int a : new int[]{-2, 2}) {
                net.minecraft.class_2338 post = c.method_10079(inward, b).method_10079(side, a);
                if (!level.method_8320(post.method_10074()).method_26215()) {
                    level.method_8652(post, net.minecraft.class_2246.field_10620.method_9564(), 3);
                    // And a light one block up.
                    level.method_8652(post.method_10084(), net.minecraft.class_2246.field_16541.method_9564(), 3);
                }
            }
        }

        // One tree, off to the back corner.
        net.minecraft.class_2338 treeBase = c.method_10079(back, 4).method_10079(side, 6);
        if (!level.method_8320(treeBase.method_10074()).method_26215()) {
            // The trunk is 4 blocks tall. The leaves form a taxicab ball of radius 3 centred at
            // height 4 and, because of the dy range, are clipped to heights 3 to 5.
            for (int y = 0; y < 4; y++) {
                level.method_8652(treeBase.method_10086(y), net.minecraft.class_2246.field_10431.method_9564(), 3);
            }
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int dy = 3; dy <= 5; dy++) {
                        if (Math.abs(dx) + Math.abs(dz) + Math.abs(dy - 4) <= 3) {
                            net.minecraft.class_2338 leaf = treeBase.method_10069(dx, dy, dz);
                            // Leaves only go into air, so they never overwrite the trunk or other
                            // blocks.
                            if (level.method_8320(leaf).method_26215()) {
                                level.method_8652(leaf, net.minecraft.class_2246.field_10503.method_9564(), 3);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Two-high pillars scattered around the island as cover, placed only where there is
     * ground beneath them.
     */
    private void buildIslandCover(net.minecraft.class_3218 level, net.minecraft.class_2338 c) {
        int[][] spots = {{8, 3}, {-8, -3}, {3, -8}, {-3, 8}, {6, 6}, {-6, -6}};
        for (int[] spot : spots) {
            net.minecraft.class_2338 pillar = c.method_10069(spot[0], 0, spot[1]);
            // A pillar is skipped where there is no ground beneath its spot, because some spots
            // lie outside the diamond-shaped slab.
            if (level.method_8320(pillar.method_10074()).method_26215()) continue;
            level.method_8652(pillar, net.minecraft.class_2246.field_10361.method_9564(), 3);
            level.method_8652(pillar.method_10084(), net.minecraft.class_2246.field_10361.method_9564(), 3);
        }
    }

    private void placeBed(net.minecraft.class_3218 level, Team team, net.minecraft.class_2338 foot, net.minecraft.class_2350 facing) {
        net.minecraft.class_2680 footState = team.bedBlock().method_9564()
                .method_11657(net.minecraft.class_2244.field_11177, facing)
                .method_11657(net.minecraft.class_2244.field_9967, net.minecraft.class_2742.field_12557);
        net.minecraft.class_2680 headState = team.bedBlock().method_9564()
                .method_11657(net.minecraft.class_2244.field_11177, facing)
                .method_11657(net.minecraft.class_2244.field_9967, net.minecraft.class_2742.field_12560);
        level.method_8652(foot, footState, 3);
        level.method_8652(foot.method_10093(facing), headState, 3);
    }

    /** The cardinal direction from {@code from} towards {@code to}. */
    private static net.minecraft.class_2350 facingToward(net.minecraft.class_2338 from, net.minecraft.class_2338 to) {
        int dx = to.method_10263() - from.method_10263();
        int dz = to.method_10260() - from.method_10260();
        // On a tie the X axis wins. Equal positions return the positive-X result, because dx >= 0.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? net.minecraft.class_2350.field_11034 : net.minecraft.class_2350.field_11039;
        }
        return dz >= 0 ? net.minecraft.class_2350.field_11035 : net.minecraft.class_2350.field_11043;
    }

    /**
     * Where the islands are built: 80 blocks above the level's minimum height.
     */
    public static int preferredHeight(net.minecraft.class_3218 level) {
        // All islands share this Y level, which comes from the level's minimum build height.
        return level.method_31607() + 80;
    }

    /**
     * Force-load (or release) every chunk covering the arena around {@code centre}.
     */
    public static void setChunksForced(net.minecraft.class_3218 level, net.minecraft.class_2338 centre, boolean forced) {
        // With an extent of 82, 82 >> 4 = 5, plus 1 gives 6, so a 13x13 square of chunks is
        // affected. The extra ring covers an extent that does not start on a chunk boundary. The
        // shift rounds negative coordinates down, so they map to the correct chunk.
        int radiusChunks = (clearExtent() >> 4) + 1;
        int cx = centre.method_10263() >> 4;
        int cz = centre.method_10260() >> 4;
        for (int x = -radiusChunks; x <= radiusChunks; x++) {
            for (int z = -radiusChunks; z <= radiusChunks; z++) {
                level.method_17988(cx + x, cz + z, forced);
            }
        }
    }

    public static net.minecraft.class_2338 anchor(net.minecraft.class_3218 level) {
        return new net.minecraft.class_2338(ANCHOR_X, preferredHeight(level), ANCHOR_Z);
    }

    /**
     * A spawn point that is actually standable: clear at feet and head with a solid floor.
     * Falls back to six blocks above the given spawn if nothing nearby fits.
     */
    public static net.minecraft.class_2338 safeSpawn(net.minecraft.class_3218 level, net.minecraft.class_2338 spawn) {
        // Prefer the given spawn itself, stepping straight up.
        for (int up = 0; up <= 6; up++) {
            net.minecraft.class_2338 candidate = spawn.method_10086(up);
            if (clearWithFloor(level, candidate)) return candidate;
        }
        // Otherwise search rings of growing radius around it.
        for (int r = 1; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the outer shell of each square is tested, because the inner rings were
                    // already searched at a smaller r.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = 0; dy <= 3; dy++) {
                        net.minecraft.class_2338 candidate = spawn.method_10069(dx, dy, dz);
                        if (clearWithFloor(level, candidate)) return candidate;
                    }
                }
            }
        }
        // This fallback is returned without checking, so it may not be standable.
        return spawn.method_10086(6);
    }

    private static boolean clearWithFloor(net.minecraft.class_3218 level, net.minecraft.class_2338 candidate) {
        boolean feetClear = level.method_8320(candidate).method_26220(level, candidate).method_1110();
        net.minecraft.class_2338 head = candidate.method_10084();
        boolean headClear = level.method_8320(head).method_26220(level, head).method_1110();
        boolean floor = !level.method_8320(candidate.method_10074()).method_26220(level, candidate.method_10074()).method_1110();
        return feetClear && headClear && floor;
    }

    /** The void threshold: five blocks below the arena centre. */
    public int voidLevel() {
        // This is relative to the centre's height, so it follows wherever the arena was built.
        return centre.method_10264() - 5;
    }
}
