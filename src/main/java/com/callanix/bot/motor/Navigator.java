package com.callanix.bot.motor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;

/**
 * A small A* pathfinder over block positions. Given a start and a goal, it returns a list of
 * {@link class_2338} waypoints the bot walks, jumps and descends through.
 *
 * <p>Open-world pathfinding becomes expensive when the goal is far off (across a long bridge)
 * and the optimum path leads out over the void. To keep that bounded the search works in two
 * ways: (1) it gives up after {@link #MAX_NODES} expansions or its time budget, and (2) if it cannot
 * reach the goal it returns the path to the <em>closest</em> node it explored instead — so the
 * bot still starts the crossing towards the goal rather than freezing in place.
 */
public final class Navigator {
    private static final int MAX_NODES = 12000;
    private static final int MAX_FALL = 5;
    private static final int MAX_SEARCH_RADIUS = 128;

    private final class_1937 level;
    /** When true the bot may place blocks to cross unbridged void gaps (pillar up to the goal). */
    private boolean allowBridging;
    /** Cost multiplier on bridge building. */
    private double bridgeCostScale = 1.0;
    /** When true, candidate cells near {@link #centrePos} are penalised so a route skirts the centre. */
    private boolean avoidCentre;
    private class_2338 centrePos;
    private double centreAvoidRadius;
    /** Grounded goal of the running search; steers bridging and climbing toward it. */
    private class_2338 searchGoal;

    public void setBridgeCostScale(double v) { this.bridgeCostScale = v; }

    public void setAvoidCentre(boolean on, class_2338 centre, double radius) {
        this.avoidCentre = on;
        this.centrePos = centre;
        this.centreAvoidRadius = radius;
    }

    /** Debug/diagnostic readout of the last search: expansions, the start's degree, and how the start was grounded. */
    public String lastSearchNote() {
        return "expanded=" + lastExpanded + " startDegree=" + lastStartDegree + " start=" + lastStartNote;
    }

    /** Y of the grounded start of the running search. */
    private int searchStartY = Integer.MIN_VALUE;
    private int lastExpanded;
    private int lastStartDegree;
    private String lastStartNote = "-";

    /** Extra cost of a step that needs a bridge block placed under it. */
    private static final double BRIDGE_COST = 3.2;
    /** Widest gap (in blocks) crossed by jumping instead of bridging. */
    private static final int MAX_JUMP_GAP = 1;
    private static final double JUMP_COST = 1.4;
    // Per-server-tick budget of A* searches. Pathing runs on the server thread, so without a cap
    // every bot could re-plan in the same tick. Bots over budget reuse their last path.
    private static final int SEARCHES_PER_TICK = 3;
    // Wall-clock budget for one search. The node cap alone does not bound the time spent; a bounded
    // search still returns its closest approach.
    private static final long SEARCH_TIME_BUDGET_NANOS = 3_000_000;
    private static int searchesThisTick;

    /** How many path searches ran this server tick (diagnostic). */
    private static int searchesRunThisTick;
    /** Wall-clock cost of the single slowest search this tick (diagnostic). */
    private static long longestSearchNanos;

    /**
     * The y under which there is nothing to stand on. Floor checks below it are refused outright,
     * so a search never descends into the void.
     */
    private static int lethalBelowY = Integer.MIN_VALUE;

    public static void setLethalBelow(int y) { lethalBelowY = y; }

    public static int searchesRunThisTick() { return searchesRunThisTick; }

    public static double longestSearchMs() { return longestSearchNanos / 1_000_000.0; }

    /**
     * Memos for {@link #isPassable}/{@link #hasSolidFloor}, cleared each server tick, so repeated
     * checks of the same cells within a tick are answered once.
     * Keys are {@link class_2338#method_10063}, so the memos hold one level's answers at a time:
     * {@link #cachedLevel}'s. Server thread only.
     */
    private static final HashMap<Long, Boolean> PASSABLE_CACHE = new HashMap<>();
    private static final HashMap<Long, Boolean> FLOOR_CACHE = new HashMap<>();
    private static class_1937 cachedLevel;

    /** Start the memos afresh when this navigator's level is not the one they were filled from. */
    private void useCachesOfLevel() {
        if (cachedLevel == level) return;
        PASSABLE_CACHE.clear();
        FLOOR_CACHE.clear();
        cachedLevel = level;
    }

    /** Zero the per-tick pathfinding budgets and memos; call once per server tick. */
    public static void beginServerTick() {
        searchesThisTick = 0;
        searchesRunThisTick = 0;
        longestSearchNanos = 0L;
        PASSABLE_CACHE.clear();
        FLOOR_CACHE.clear();
    }

    /** Claim one search from this tick's budget; returns false once {@link #SEARCHES_PER_TICK} are spent. */
    public static boolean reserveSearch() {
        // Only reserveSearch counts against the budget; findPath itself does not check it.
        if (searchesThisTick >= SEARCHES_PER_TICK) return false;
        searchesThisTick++;
        return true;
    }

    public Navigator(class_1937 level) {
        this.level = level;
    }

    /** Enable/disable bridge-path search: on, the bot will place blocks across voids toward the goal. */
    public void setAllowBridging(boolean allow) {
        this.allowBridging = allow;
    }

    public boolean isBridgingAllowed() {
        return allowBridging;
    }

    /** Compute a path from {@code start} to {@code goal}. Never null; may be empty. */
    public List<class_2338> findPath(class_2338 start, class_2338 goal) {
        return findPath(start, goal, SEARCH_TIME_BUDGET_NANOS);
    }

    /** {@link #findPath(class_2338, class_2338)} under an explicit time budget (nanoseconds). */
    public List<class_2338> findPath(class_2338 start, class_2338 goal, long timeBudgetNanos) {
        long t0 = System.nanoTime();
        searchesRunThisTick++;
        try {
            return searchPath(start, goal, timeBudgetNanos);
        } finally {
            longestSearchNanos = Math.max(longestSearchNanos, System.nanoTime() - t0);
        }
    }

    private List<class_2338> searchPath(class_2338 start, class_2338 goal, long timeBudgetNanos) {
        if (start.equals(goal)) return Collections.emptyList();
        // Anchor both endpoints to a standable column first — the same helper resolveGoal uses.
        class_2338 gStart = groundOf(start);
        class_2338 gGoal = groundOf(goal);
        lastExpanded = 0;
        lastStartDegree = -1;
        // The note is set before the null check so a failed grounding is still readable through
        // lastSearchNote.
        lastStartNote = gStart == null ? "unground"
                : gGoal == null ? "goal-unground"
                : gStart.equals(start) ? "ok" : "moved-to " + gStart.method_23854();
        if (gStart == null || gGoal == null) return Collections.emptyList(); // nothing to stand on: no path
        start = gStart;
        goal = gGoal;
        // Explored set carries a hard radius cap around the start.
        double maxRadiusSq;
        // Search at least MAX_SEARCH_RADIUS, widened with the distance to the goal.
        double span = Math.sqrt(start.method_10262(goal));
        // Radius is at least 128 and grows with the span, e.g. a goal 100 blocks away gives
        // max(128, 100*1.4+32) = 172.
        double radius = Math.max(MAX_SEARCH_RADIUS, span * 1.4 + 32.0);
        maxRadiusSq = radius * radius;

        searchGoal = goal;
        searchStartY = start.method_10264();
        // The start's degree is computed after searchGoal and searchStartY are set, because
        // neighbours reads both.
        lastStartDegree = neighbours(start).size();

        Map<class_2338, class_2338> cameFrom = new HashMap<>();
        Map<class_2338, Double> gScore = new HashMap<>();
        Set<class_2338> closed = new HashSet<>();
        PriorityQueue<Node> open = new PriorityQueue<>();
        gScore.put(start, 0.0);
        open.add(new Node(start, heuristic(start, goal)));

        int expanded = 0;
        class_2338 best = start;
        double bestH = heuristic(start, goal);
        long deadline = System.nanoTime() + timeBudgetNanos;

        // The deadline is read only when the low eight bits of the count are zero, i.e. once every
        // 256 expansions (at 0, 256, 512 …), so a search can overrun its budget by up to 255
        // expansions.
        while (!open.isEmpty() && expanded < MAX_NODES
                && ((expanded & 0xFF) != 0 || System.nanoTime() <= deadline)) {
            Node current = open.poll();
            // A cell can sit in the queue several times with different f values; only the first
            // (cheapest) poll is expanded, and later duplicates are skipped here.
            if (!closed.add(current.pos)) continue;
            expanded++;
            lastExpanded = expanded;

            double h = heuristic(current.pos, goal);
            if (h < bestH) {
                bestH = h;
                best = current.pos;
            }
            // Within one block of the goal counts as arrival, so a goal whose exact cell is never
            // offered as a neighbour still ends the search.
            if (current.pos.equals(goal) || h <= 1.0) {
                return reconstruct(cameFrom, current.pos);
            }

            double currentG = gScore.getOrDefault(current.pos, Double.MAX_VALUE);
            for (class_2338 next : neighbours(current.pos)) {
                // Cells farther than the radius from the grounded start are never queued, which
                // bounds the explored area even with no deadline.
                if (closed.contains(next) || start.method_10262(next) > maxRadiusSq) continue;
                double tentative = currentG + moveCost(current.pos, next);
                if (tentative < gScore.getOrDefault(next, Double.MAX_VALUE)) {
                    cameFrom.put(next, current.pos);
                    gScore.put(next, tentative);
                    open.add(new Node(next, tentative + heuristic(next, goal)));
                }
            }
        }

        // Goal unreachable (e.g. across the void): head towards the closest point we reached.
        if (!best.equals(start)) {
            return reconstruct(cameFrom, best);
        }
        return Collections.emptyList();
    }

    private List<class_2338> neighbours(class_2338 p) {
        List<class_2338> out = new ArrayList<>(12);
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 horizontal = p.method_10093(d);
            addVerticalVariants(out, p, horizontal);
            addJumpVariants(out, p, d);
        }
        // Up-edge (pillaring): offered when the cell has no walkable neighbour near the start height,
        // so a shut-in bot can climb out, or while the goal lies higher than this cell.
        boolean enclosed = out.isEmpty() && p.method_10264() <= searchStartY + 2;
        if (allowBridging && (enclosed || (searchGoal != null && searchGoal.method_10264() > p.method_10264()))) {
            class_2338 up = p.method_10084();
            if (isPassable(up) && isPassable(up.method_10084()) && isPassable(up.method_10086(2))) out.add(up);
        }
        // Diagonals: for each pair of perpendicular cardinals, allow a corner step when BOTH adjacent
        // cells around the corner are walkable columns with a floor, so the corner is never cut over a gap.
        for (class_2350 a : class_2350.class_2353.field_11062) {
            for (class_2350 b : class_2350.class_2353.field_11062) {
                // Skipping same-axis pairs and repeated orderings leaves each of the four corners
                // exactly once.
                if (a.method_10166() == b.method_10166() || a.ordinal() > b.ordinal()) continue;
                class_2338 sideA = p.method_10093(a);
                class_2338 sideB = p.method_10093(b);
                // Both side columns must be open and floored, so a corner step never clips a block
                // or passes over a hole.
                if (isPassableColumn(sideA) && isPassableColumn(sideB)
                        && hasSolidFloor(sideA) && hasSolidFloor(sideB))
                    addVerticalVariants(out, p, p.method_10093(a).method_10093(b));
            }
        }
        return out;
    }

    /**
     * Add the (at most one) walkable variant of a horizontal neighbour.
     */
    private void addVerticalVariants(List<class_2338> out, class_2338 from, class_2338 horizontal) {
        // Flat step, else auto-step up a 1-block rise.
        if (isStandable(horizontal)) {
            out.add(horizontal);
            return;
        }
        class_2338 up = horizontal.method_10084();
        // A step up needs the cell two above the current position free for the jump.
        if (isStandable(up) && isPassable(from.method_10084().method_10084())) {
            out.add(up);
            return;
        }
        // Drop down, up to MAX_FALL.
        for (int drop = 1; drop <= MAX_FALL; drop++) {
            class_2338 down = horizontal.method_10087(drop);
            if (isStandable(down)) {
                out.add(down);
                return;
            }
            // The fall stops at the first solid non-standable cell, so a drop never passes through
            // a block.
            if (!isPassable(down)) return; // hit something solid that isn't standable
        }
        // Span a void gap by placing blocks underfoot — only ever TOWARD the goal.
        if (allowBridging && movesTowardGoal(from, horizontal) && isBridgeable(from, horizontal)) out.add(horizontal);
    }

    /** True when {@code to} is closer to the navigation goal than {@code from} — the only direction worth bridging. */
    private boolean movesTowardGoal(class_2338 from, class_2338 to) {
        if (searchGoal == null) return true; // no goal known yet
        double gFrom = horizontalDistanceSq(from, searchGoal);
        double gTo = horizontalDistanceSq(to, searchGoal);
        return gTo < gFrom;
    }

    private static double horizontalDistanceSq(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263();
        double dz = a.method_10260() - b.method_10260();
        return dx * dx + dz * dz;
    }

    /** True when a bridge block can be placed at the void column {@code target} from standing at {@code from}. */
    public boolean isBridgeable(class_2338 from, class_2338 target) {
        // Only a same-height cardinal neighbour can be bridged; diagonal or vertical targets are
        // refused.
        if (target.method_10264() != from.method_10264()) return false; // same level only
        // horizontal neighbours only — never bridge diagonally into a void
        int dx = Math.abs(target.method_10263() - from.method_10263());
        int dz = Math.abs(target.method_10260() - from.method_10260());
        if (dx + dz != 1) return false;
        // target column must be open (the bot walks into it) and the cell below must be replaceable
        // so a bridge block can go in there
        if (!isPassableColumn(target)) return false;
        class_2338 support = target.method_10074();
        return level.method_8320(support).method_45474();
    }

    /** True when {@code pos} is open space with no block under it — a void where the bot must build a bridge. */
    public boolean requiresBridging(class_2338 pos) {
        return !hasSolidFloor(pos) && isPassableColumn(pos);
    }

    /**
     * Jump gaps up to {@link #MAX_JUMP_GAP} blocks wide, landing on solid ground at the same height
     * or one block lower. The cells flown over must be empty and unsupported.
     */
    private void addJumpVariants(List<class_2338> out, class_2338 from, class_2350 d) {
        class_2338 firstStep = from.method_10093(d);
        // A jump is considered only when the adjacent cell is not already standable.
        if (isStandable(firstStep)) return; // a walkable step exists — normal handling covers it
        // Headroom at jump height, checked once from our own position.
        if (!isPassable(from.method_10084().method_10084())) return; // hit our head
        for (int distance = 2; distance <= MAX_JUMP_GAP + 1; distance++) {
            class_2338 landing = from.method_10079(d, distance);
            boolean clear = true;
            for (int step = 1; step < distance; step++) {
                class_2338 over = from.method_10079(d, step);
                if (!isPassableColumn(over) || !isPassable(over.method_10084().method_10084())) {
                    clear = false;
                    break;
                }
                // A floored cell in the gap ends the jump; that cell is reachable as an ordinary
                // step instead.
                if (hasSolidFloor(over)) {
                    clear = false; // land here instead (handled by the normal neighbour check)
                    break;
                }
            }
            if (!clear) return;
            // Standable landing at the same height, or one block down.
            if (isStandable(landing)) { out.add(landing); return; }
            class_2338 lower = landing.method_10074();
            if (isStandable(lower)) { out.add(lower); return; }
        }
    }

    /**
     * True when {@code from} and {@code to} (separated by a 1..{@link #MAX_JUMP_GAP}-block void along a
     * cardinal axis) can be crossed by jumping — cheaper than spending blocks bridging. The void
     * between them must carry no support. Used by {@link #moveCost}.
     */
    public boolean isJumpGap(class_2338 from, class_2338 to) {
        int dx = to.method_10263() - from.method_10263();
        int dz = to.method_10260() - from.method_10260();
        if (dx != 0 && dz != 0) return false;        // cardinal leap only
        int dist = Math.abs(dx) + Math.abs(dz);
        // Gaps of 2 up to MAX_JUMP_GAP+1 blocks count; with MAX_JUMP_GAP 1 only a two-block leap
        // qualifies.
        if (dist < 2 || dist > MAX_JUMP_GAP + 1) return false; // wider gaps need bridging
        class_2350 d = dx != 0 ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        for (int step = 1; step < dist; step++) {
            if (hasSolidFloor(from.method_10079(d, step))) return false; // something to land on earlier
        }
        return true;
    }

    /** True when the column at {@code pos} has solid footing — the cell itself (thin floor) or the block below. */
    public boolean hasFloor(class_2338 pos) {
        return hasSolidFloor(pos);
    }

    private double moveCost(class_2338 from, class_2338 to) {
        // Horizontal distance is sqrt(2) on a diagonal step, 1 on a cardinal one.
        double horizontal = Math.sqrt((to.method_10263() - from.method_10263()) * (double) (to.method_10263() - from.method_10263())
                + (to.method_10260() - from.method_10260()) * (double) (to.method_10260() - from.method_10260()));
        int dy = to.method_10264() - from.method_10264();
        double cost = horizontal;
        // Any rise costs a flat 1.6, whereas each block dropped adds 0.35, e.g. a 4-block fall
        // adds 1.4.
        if (dy > 0) cost += 1.6;
        else if (dy < 0) cost += 0.35 * -dy;
        // Climbing with no horizontal gain costs extra the farther the goal is horizontally,
        // so A* only climbs when the goal is genuinely up.
        if (horizontal == 0 && dy > 0 && searchGoal != null)
            cost += 2.0 * Math.min(1.0, Math.sqrt(horizontalDistanceSq(from, searchGoal)) / 20.0);
        // Crossing a void by placing bridge blocks is slow — make it a last resort so a walkable
        // route wins whenever one exists.
        if (requiresBridging(to)) cost += BRIDGE_COST * bridgeCostScale;
        else if (isJumpGap(from, to)) cost += JUMP_COST; // jump the hole — no blocks spent
        if (avoidCentre && centrePos != null) {
            double cx = to.method_10263() - centrePos.method_10263(), cz = to.method_10260() - centrePos.method_10260();
            // Cells within the radius of the centre cost 6 more, enough for a detour of several
            // blocks to win.
            if (cx * cx + cz * cz < centreAvoidRadius * centreAvoidRadius) cost += 6.0; // penalise cells near the centre
        }
        return cost;
    }

    /** Heuristic: straight-line 3-D distance. */
    private double heuristic(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263();
        double dy = a.method_10264() - b.method_10264();
        double dz = a.method_10260() - b.method_10260();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private List<class_2338> reconstruct(Map<class_2338, class_2338> cameFrom, class_2338 end) {
        List<class_2338> path = new ArrayList<>();
        class_2338 cursor = end;
        path.add(cursor);
        int guard = 0;
        // The guard caps the walk at MAX_NODES links, matching the most nodes a search can expand.
        while (cameFrom.containsKey(cursor) && guard++ < MAX_NODES) {
            cursor = cameFrom.get(cursor);
            path.add(cursor);
        }
        Collections.reverse(path);
        return path;
    }

    /** True if an agent can stand at {@code pos}: solid floor below, and a 2-block-free column. */
    public boolean isStandable(class_2338 pos) {
        return hasSolidFloor(pos) && isPassableColumn(pos);
    }

    /**
     * Floor below, or the block itself is a thin floor (collision no higher than a quarter block).
     */
    private boolean hasSolidFloor(class_2338 pos) {
        // Below the lethal height there is nothing to stand on, ever — refuse before touching the caches.
        if (pos.method_10264() < lethalBelowY) return false;
        useCachesOfLevel();
        long key = pos.method_10063();
        Boolean cached = FLOOR_CACHE.get(key);
        if (cached != null) return cached;
        class_2338 below = pos.method_10074();
        boolean floor = isFloor(level, below) || isThinFloor(pos);
        FLOOR_CACHE.put(key, floor);
        return floor;
    }

    /**
     * A non-air block whose collision shape is no taller than a quarter block (e.g. a carpet or a
     * closed trapdoor) — the body stands on top of it inside the same cell.
     */
    private boolean isThinFloor(class_2338 pos) {
        class_2680 here = level.method_8320(pos);
        if (here.method_26215()) return false;
        class_265 shape = here.method_26220(level, pos);
        if (shape.method_1110()) return false;
        // A block counts as a thin floor when its collision top is at most 0.25, so the body fits
        // above it in the same cell.
        return shape.method_1105(class_2350.class_2351.field_11052) <= 0.25;
    }

    /** True when a body can stand on {@code pos} without falling through. */
    public static boolean isFloor(class_1937 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        if (state.method_26215()) return false;
        if (state.method_26216(level, pos)) return true;
        // Otherwise fall back to geometry: a collision shape reaching at least half a block high.
        class_265 shape = state.method_26220(level, pos);
        if (shape.method_1110()) return false;
        // Below the full-face test, a shape at least half a block tall still counts, such as a
        // slab.
        return shape.method_1105(class_2350.class_2351.field_11052) >= 0.5;
    }

    /**
     * The cell at {@code pos} is passable (or a thin floor) AND leaves the head room above it free.
     */
    public boolean isPassableColumn(class_2338 pos) {
        return (isPassable(pos) || isThinFloor(pos)) && isPassable(pos.method_10084());
    }

    /** True if the body can occupy the cell at {@code pos}. */
    private boolean isPassable(class_2338 pos) {
        useCachesOfLevel();
        long key = pos.method_10063();
        Boolean cached = PASSABLE_CACHE.get(key);
        if (cached != null) return cached;
        class_2680 state = level.method_8320(pos);
        boolean passable = state.method_26215(); // air is always fine
        if (!passable) {
            // A shape with no collision, or one squeezed against a single side of the cell along
            // X or Z (a pane or thin wall hugging an edge), leaves room for the body.
            class_265 shape = state.method_26220(level, pos);
            // A shape whose X or Z extent stays within the outer quarter on one side leaves room
            // for the body.
            passable = shape.method_1110()
                    || shape.method_1105(class_2350.class_2351.field_11048) <= 0.25
                    || shape.method_1091(class_2350.class_2351.field_11048) >= 0.75
                    || shape.method_1105(class_2350.class_2351.field_11051) <= 0.25
                    || shape.method_1091(class_2350.class_2351.field_11051) >= 0.75;
        }
        PASSABLE_CACHE.put(key, passable);
        return passable;
    }

    /** Nearest position the bot should walk to for {@code target}, preferring a column it can stand on. */
    public class_2338 resolveGoal(class_2338 target) {
        return groundOf(target);
    }

    /**
     * The column the body can actually stand on at {@code pos}, or {@code null}. Shared by path
     * search and {@link #resolveGoal}. Prefers the nearest standable cell in rings around the target;
     * falls back to straight below or above it.
     */
    private class_2338 groundOf(class_2338 pos) {
        if (isStandable(pos)) return pos;
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // Ring-by-ring outward so the nearest ring wins; within a ring, y is swept from +3 down to -3
        // and the cell closest to the target is kept.
        for (int r = 1; r <= 4; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = 3; dy >= -3; dy--) {
                        class_2338 c = pos.method_10069(dx, dy, dz);
                        if (isStandable(c)) {
                            double d = c.method_10262(pos);
                            if (d < bestDist) { bestDist = d; best = c; }
                        }
                    }
                }
            }
            if (best != null) return best;
        }
        // Below is tried before above at each distance, so a column with both picks the lower
        // cell.
        for (int dy = 1; dy <= 4; dy++) {
            if (isStandable(pos.method_10087(dy))) return pos.method_10087(dy);
            if (isStandable(pos.method_10086(dy))) return pos.method_10086(dy);
        }
        return null; // nothing standable nearby
    }

    /** True when no cell from {@code pos} down to six blocks below it has a floor. */
    public boolean isVoidStep(class_2338 pos) {
        // The loop tests pos and the six cells below it, seven checks in all.
        for (int i = 1; i <= 7; i++) {
            if (hasSolidFloor(pos.method_10087(i - 1))) return false; // floor exists within the fall
        }
        return true;
    }

    private static final class Node implements Comparable<Node> {
        final class_2338 pos;
        final double f;

        Node(class_2338 pos, double f) {
            this.pos = pos;
            this.f = f;
        }

        @Override
        public int compareTo(Node o) {
            return Double.compare(this.f, o.f);
        }
    }
}
