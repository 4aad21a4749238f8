package com.callanix.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2350;

/**
 * Tracks blocks recently broken around a team's bed and per-builder placement
 * cooldowns, and plans the defensive structures builders put up.
 */
public final class BedDefence {

    /** How long (simulated seconds) a spot counts as "just broken". */
    private static final double CONTESTED_SECONDS = 25.0;
    /** Default gap between placements per builder, seconds. */
    private static final double BUILD_INTERVAL = 1.6;

    private final Map<class_2338, Double> contested = new HashMap<>();
    private final Map<String, Double> buildCooldowns = new HashMap<>();

    /** How long a broken block is remembered as a breach. */
    private static final double BREACH_MEMORY_SECONDS = 60.0;

    /**
     * Counts every timer down by dt and drops entries at or below zero, so a key is present in a
     * map only while its timer is still running. A dt of zero changes nothing.
     */
    public void tick(double dt) {
        // Decay every timer and evict anything already spent.
        breached.entrySet().removeIf(e -> { double t = e.getValue() - dt; e.setValue(t); return t <= 0; });
        contested.entrySet().removeIf(e -> { double t = e.getValue() - dt; e.setValue(t); return t <= 0; });
        buildCooldowns.entrySet().removeIf(e -> { double t = e.getValue() - dt; e.setValue(t); return t <= 0; });
    }

    public void noteBroken(class_2338 pos) {
        // Both maps get the same converted key. The lookups in isContested and isBreached use the
        // position exactly as passed, so callers must pass a key that is equal to this one.
        contested.put(pos.method_10062(), CONTESTED_SECONDS);
        breached.put(pos.method_10062(), BREACH_MEMORY_SECONDS);
    }

    /** Positions that were actually broken, unlike un-built shell. */
    private final Map<class_2338, Double> breached = new HashMap<>();

    /** True if one of your blocks was broken (not merely left un-built) lately. */
    public boolean isBreached(class_2338 pos) {
        return breached.containsKey(pos);
    }

    /**
     * Has any of your blocks been broken within the last {@code seconds}?
     */
    public boolean breachedWithin(double seconds) {
        // The time since the break is BREACH_MEMORY_SECONDS minus the time left. For example, 50
        // seconds left means the break was 10 seconds ago, so breachedWithin(15) is true.
        for (double t : breached.values()) if (BREACH_MEMORY_SECONDS - t <= seconds) return true;
        return false;
    }

    /** Starts a placement cooldown of the given length for this builder. */
    public void noteBuilt(String botName, double interval) {
        // Replaces any running cooldown for this builder, even a longer one.
        buildCooldowns.put(botName, interval);
    }

    /** True if the spot was broken recently and needs rebuilding first. */
    public boolean isContested(class_2338 pos) {
        return contested.containsKey(pos);
    }

    /** Whether this builder may place another block yet. */
    public boolean canBuild(String botName) {
        return !buildCooldowns.containsKey(botName);
    }

    /**
     * Same as above but with the default BUILD_INTERVAL of 1.6 seconds.
     */
    public void noteBuilt(String botName) {
        buildCooldowns.put(botName, BUILD_INTERVAL);
    }

    /**
     * Layered walls: rings of blocks around the bed at increasing distance.
     * When an approach point is given, each ring is ordered nearest-first.
     */
    public static List<class_2338> layeredPlan(Team team, int layers,
                                               class_2338 approachFrom) {
        List<class_2338> out = new ArrayList<>();
        // Returns an empty plan when there is no bed or when layers is zero or negative.
        if (team.bedPos == null || layers <= 0) return out;
        class_2338 foot = team.bedPos;
        class_2338 head = foot.method_10093(team.bedFacing);
        // Bounding box of the two mattress blocks. For example, foot (0,64,0) and head (1,64,0)
        // give x 0..1 and z 0..0.
        int minX = Math.min(foot.method_10263(), head.method_10263()), maxX = Math.max(foot.method_10263(), head.method_10263());
        int minZ = Math.min(foot.method_10260(), head.method_10260()), maxZ = Math.max(foot.method_10260(), head.method_10260());
        int y = foot.method_10264();
        for (int ring = 1; ring <= layers; ring++) {
            List<class_2338> shell = new ArrayList<>();
            for (int x = minX - ring; x <= maxX + ring; x++) {
                for (int z = minZ - ring; z <= maxZ + ring; z++) {
                    // Chebyshev distance from the mattress footprint.
                    int d = Math.max(Math.max(minX - x, x - maxX), Math.max(minZ - z, z - maxZ));
                    // Cells inside the mattress footprint come out negative and are clamped to
                    // distance 0.
                    if (d < 0) d = 0;
                    // Math.min(ring, 1) is 1 for every ring, so each ring covers the bed's level
                    // and one block above it.
                    for (int dy = 0; dy <= Math.min(ring, 1); dy++) {
                        // On ring 1 only, the upper layer counts its height as distance, so the
                        // cells above the mattress (d 0, dy 1) join the ring as a roof. Outer
                        // rings are walls only.
                        int dd = ring == 1 ? Math.max(d, dy) : d;
                        if (dd != ring) continue;
                        class_2338 p = new class_2338(x, y + dy, z);
                        // Keeps the plan from ever targeting the mattress blocks themselves.
                        if (p.equals(foot) || p.equals(head)) continue;
                        shell.add(p);
                    }
                }
            }
            if (approachFrom != null) {
                // Sorted by squared distance to the approach point, nearest first.
                shell.sort((a, b) -> Double.compare(a.method_10262(approachFrom),
                        b.method_10262(approachFrom)));
                // From ring 2 on, leave the column farthest from the approach open.
                if (ring >= 2 && !shell.isEmpty()) {
                    // After sorting, the last entry is the farthest. Every block in its x/z
                    // column, at both heights, is dropped to leave a gap. If two blocks are
                    // equally far, the sort order decides which column goes.
                    class_2338 farthest = shell.get(shell.size() - 1);
                    shell.removeIf(p -> p.method_10263() == farthest.method_10263() && p.method_10260() == farthest.method_10260());
                }
            }
            // Rings are appended innermost first, so the inner ring is built before the outer
            // ones.
            out.addAll(shell);
        }
        return out;
    }

    /**
     * The classic BedWars turtle: a one-block ring around the mattress on
     * every side but below, plus a second ring at head height.
     */
    public static List<class_2338> shellPlan(Team team) {
        return shellPlan(team, false);
    }

    /**
     * The shell, optionally extended with an outer rim two blocks out and a
     * corner block beside each rim block.
     */
    public static List<class_2338> shellPlan(Team team, boolean extended) {
        List<class_2338> out = new ArrayList<>();
        if (team.bedPos == null) return out;
        class_2338 foot = team.bedPos;
        class_2338 head = foot.method_10093(team.bedFacing);
        for (class_2338 p : new class_2338[]{foot, head}) {
            for (class_2350 d : class_2350.values()) {
                // Covers the four horizontal sides and the top, but never below.
                if (d == class_2350.field_11033) continue; // nothing below the bed
                class_2338 side = p.method_10093(d);
                // Each mattress half is a neighbour of the other, so these are skipped.
                if (side.equals(foot) || side.equals(head)) continue;
                // The list is searched before each add so shared neighbours appear once.
                if (!out.contains(side)) out.add(side);
            }
        }
        // A second ring at head height.
        for (class_2338 p : new class_2338[]{foot, head}) {
            // Covers only the horizontal directions, one block up from each side neighbour.
            for (class_2350 h : class_2350.class_2353.field_11062) {
                class_2338 up = p.method_10093(h).method_10084();
                if (!out.contains(up)) out.add(up);
            }
        }
        if (extended) {
            // Outer rim two blocks out, each with a corner block beside it.
            for (class_2338 p : new class_2338[]{foot, head}) {
                for (class_2350 h : class_2350.class_2353.field_11062) {
                    // Two blocks out from each mattress half. The inner ring already fills
                    // distance one.
                    class_2338 far = p.method_10079(h, 2);
                    if (far.equals(foot) || far.equals(head)) continue;
                    if (!out.contains(far)) out.add(far);
                    // Placed one step to the side given by method_10170 of the direction, beside
                    // the rim block.
                    class_2338 corner = p.method_10079(h, 2).method_10093(h.method_10170());
                    // A rim block that was skipped does not stop its corner from being checked,
                    // but this check skips the corner itself if it lands on the mattress.
                    if (corner.equals(foot) || corner.equals(head)) continue;
                    if (!out.contains(corner)) out.add(corner);
                }
            }
        }
        return out;
    }

    /**
     * An archer's perch five blocks out from the island centre in the bed's
     * facing direction: a raised platform with a rail along its outer edge.
     */
    public static List<class_2338> archerNestPlan(Team team) {
        List<class_2338> out = new ArrayList<>();
        // Returns an empty plan without a bed or an island centre, since both orient the perch.
        if (team.bedPos == null || team.islandCentre == null) return out;
        class_2350 facing = team.bedFacing;
        class_2350 side = facing.method_10170();
        // The lateral axis is method_10170 of the bed facing, so the platform runs across the
        // facing.
        class_2338 perch = team.islandCentre.method_10079(facing, 5);
        out.add(perch.method_10093(facing.method_10153())); // one block behind
        out.add(perch);                                   // the base
        out.add(perch.method_10084());                    // the block above it
        // A three-wide, three-deep platform one block up, reaching outward.
        class_2338 back = perch.method_10084();
        for (int s = -1; s <= 1; s++) {
            for (int d = 0; d <= 2; d++) {
                // s moves sideways from -1 to 1 and d moves outward from 0 to 2, giving 9 blocks
                // level with the block above the base.
                out.add(back.method_10079(side, s).method_10079(facing, d));
            }
        }
        // A three-wide rail one block above the platform's far edge.
        class_2338 lip = back.method_10079(facing, 2).method_10084();
        for (int s = -1; s <= 1; s++) {
            out.add(lip.method_10079(side, s));
        }
        return out;
    }

    /**
     * A two-block-tall wall across the bed's facing direction, eight blocks
     * out from the island centre, with the centre column left open.
     */
    public static List<class_2338> approachWallPlan(Team team) {
        List<class_2338> out = new ArrayList<>();
        // Only the island centre is checked. The bed facing is used as it stands.
        if (team.islandCentre == null) return out;
        class_2350 facing = team.bedFacing;
        class_2350 side = facing.method_10170();
        class_2338 pad = team.islandCentre.method_10079(facing, 8);
        // Covers s from -3 to 3 without 0, so 6 columns of two blocks each make 12 positions.
        for (int s = -3; s <= 3; s++) {
            if (s == 0) continue; // the centre column stays open
            class_2338 column = pad.method_10079(side, s);
            out.add(column);
            out.add(column.method_10084());
        }
        return out;
    }

    public void clear() {
        breached.clear();
        contested.clear();
        buildCooldowns.clear();
    }
}
