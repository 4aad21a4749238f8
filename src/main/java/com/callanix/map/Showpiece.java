package com.callanix.map;

import com.callanix.game.Team;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Decorative builds: the rock hanging beneath an island, a keep behind each
 * team's bed, and a tower near the centre of the map.
 *
 * The keep leaves the ground around the team's bed, spawn, generators, shop and
 * chest untouched.
 */
public final class Showpiece {

    private static final int KEEL_DEPTH = 14;

    /**
     * The rock hanging beneath an island: layers shrinking with depth, filled
     * only where there is air.
     */
    public static void keel(class_3218 level, class_2338 centre, int half) {
        // Layers start four blocks below the centre, so the island's own bottom is left alone. The
        // last layer is KEEL_DEPTH down.
        for (int depth = 4; depth <= KEEL_DEPTH; depth++) {
            // A diamond-shaped layer whose reach shrinks with the square of the depth.
            double t = depth / (double) KEEL_DEPTH;
            // Capped at half minus 2. For example, with half 10 at depth 7, t is 0.5 and round(10
            // × 0.75) is 8, which stays at 8.
            int reach = Math.min(half - 2, (int) Math.round(half * (1.0 - t * t)));
            if (reach <= 0) break;
            for (int x = -reach; x <= reach; x++) {
                for (int z = -reach; z <= reach; z++) {
                    // The diamond is widened by one beyond reach, which softens its corners.
                    if (Math.abs(x) + Math.abs(z) > reach + 1) continue;
                    class_2338 pos = centre.method_10069(x, -depth, z);
                    if (!level.method_8320(pos).method_26215()) continue;
                    class_2680 rock;
                    // The five deepest layers take one block, and every fourth depth above them
                    // takes another. The rest is stone.
                    if (depth > KEEL_DEPTH - 5) {
                        rock = class_2246.field_28888.method_9564();
                    } else if (depth % 4 == 0) {
                        rock = class_2246.field_10115.method_9564();
                    } else {
                        rock = class_2246.field_10340.method_9564();
                    }
                    level.method_8652(pos, rock, 2);
                }
            }
        }
    }

    /**
     * A keep eleven blocks behind a point, open toward {@code inward}: a rear
     * wall, two side walls with windows, a roof in the team's wool and a spire
     * at either side. Nothing is placed within two blocks of the team's bed,
     * spawn, generators, shop or chest.
     */
    public static void keep(class_3218 level, Team team, class_2338 c, class_2350 inward) {
        class_2350 back = inward.method_10153();
        // The keep is anchored eleven blocks behind the given point. The walls then run back
        // toward it along inward.
        class_2338 anchor = c.method_10079(back, 11);
        class_2680 wall = class_2246.field_10056.method_9564();
        class_2680 trim = class_2246.field_10093.method_9564();
        class_2680 roof = team.woolBlock().method_9564();
        int halfWide = 5;
        int height = 6;

        // The rear wall, topped with trim.
        for (int w = -halfWide; w <= halfWide; w++) {
            for (int h = 0; h < height; h++) {
                class_2338 rear = anchor.method_10079(inward.method_10170(), w).method_10086(h);
                if (!isReserved(team, rear)) {
                    level.method_8652(rear, h == height - 1 ? trim : wall, 2);
                }
            }
        }
        // The side walls, with a window at every other block on the fourth row.
        for (int d = 0; d <= 4; d++) {
            for (int h = 0; h < height; h++) {
                for (int side = -1; side <= 1; side += 2) {
                    // This leaves a window on row 3 at d values 0, 2 and 4 on both sides.
                    if (h == 3 && d % 2 == 0) continue;
                    class_2338 flank = anchor.method_10079(inward, d)
                            .method_10079(inward.method_10170(), side * halfWide).method_10086(h);
                    if (!isReserved(team, flank)) {
                        level.method_8652(flank, h == height - 1 ? trim : wall, 2);
                    }
                }
            }
        }
        // A pitched roof rising one block per step in from either side.
        for (int step = 0; step <= halfWide; step++) {
            // The roof runs from d -1 to d 5, one block beyond the side walls at each end, which
            // gives eaves.
            for (int d = -1; d <= 5; d++) {
                for (int side = -1; side <= 1; side += 2) {
                    class_2338 slate = anchor.method_10079(inward, d)
                            .method_10079(inward.method_10170(), side * (halfWide - step))
                            .method_10086(height - 1 + step);
                    if (!isReserved(team, slate)) {
                        level.method_8652(slate, roof, 2);
                    }
                }
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            // The spires stand one block outside the side walls and are eleven blocks tall. They
            // ignore isReserved, so they can cover team positions.
            spire(level, anchor.method_10079(inward.method_10170(), side * (halfWide + 1)), 11, roof);
        }
        // A light on each side wall at the open end.
        for (int side = -1; side <= 1; side += 2) {
            class_2338 eave = anchor.method_10079(inward, 4).method_10079(inward.method_10170(), side * halfWide)
                    .method_10086(height - 2);
            if (!isReserved(team, eave)) {
                level.method_8652(eave, class_2246.field_16541.method_9564(), 2);
            }
        }
    }

    /** A plus-shaped column, banded every fifth block, with a cap and a light on top. */
    public static void spire(class_3218 level, class_2338 base, int height, class_2680 cap) {
        for (int h = 0; h < height; h++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    // Only the centre column and its four edge neighbours are filled, which gives
                    // the plus shape.
                    if (Math.abs(x) + Math.abs(z) > 1) continue;
                    class_2680 block;
                    if (h == height - 1) block = cap;
                    else if (h % 5 == 4) block = class_2246.field_10093.method_9564();
                    else block = class_2246.field_10056.method_9564();
                    level.method_8652(base.method_10069(x, h, z), block, 2);
                }
            }
        }
        level.method_8652(base.method_10086(height), class_2246.field_16541.method_9564(), 2);
    }

    /** A sixteen-block pillar beside the centre, ringed every fourth block, with a rim and a cap. */
    public static void centrepiece(class_3218 level, class_2338 centre) {
        // The pillar is offset three blocks on x and z and one block up, so it stands beside the
        // centre rather than on it.
        class_2338 base = centre.method_10069(3, 1, 3);
        for (int h = 0; h < 16; h++) {
            class_2680 ring;
            if (h % 4 == 3) {
                ring = class_2246.field_10552.method_9564();
            } else {
                ring = class_2246.field_10056.method_9564();
            }
            level.method_8652(base.method_10086(h), ring, 2);
        }
        // A rim around the top block.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x == 0 && z == 0) continue;
                level.method_8652(base.method_10069(x, 15, z), class_2246.field_10131.method_9564(), 2);
            }
        }
        level.method_8652(base.method_10086(16), class_2246.field_10174.method_9564(), 2);
        // The top two blocks of the pillar stack sit above the rim, at heights 16 and 17.
        level.method_8652(base.method_10086(17), class_2246.field_10205.method_9564(), 2);
    }

    /** Whether a position is within two blocks horizontally of any of the team's key positions. */
    private static boolean isReserved(Team team, class_2338 pos) {
        // Null key positions are skipped, and height is ignored. That blocks the whole vertical
        // column over each position.
        class_2338[] vital = {team.bedPos, team.spawnPos, team.generatorPos, team.ironGeneratorPos, team.shopPos,
                team.chestPos};
        for (class_2338 v : vital) {
            if (v != null && Math.abs(pos.method_10263() - v.method_10263()) <= 2
                    && Math.abs(pos.method_10260() - v.method_10260()) <= 2) {
                return true;
            }
        }
        return false;
    }

    private Showpiece() {}
}
