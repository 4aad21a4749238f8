package com.callanix.bot.motor;

import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.SkillProfile;
import com.callanix.game.GameManager;
import com.callanix.game.TeamCoordinator;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Low-level locomotion translator. Given a goal position, it resolves a path
 * and emits per-tick movement input (forward/strafe, look, jump, sneak,
 * sprint) on the bot's player entity.
 *
 * <p>Movement is expressed as player input so the server's own movement and
 * collision physics run on it.
 *
 * <p>Inputs are quantised into discrete press/release states with hysteresis
 * rather than continuous analog rates, to mimic how a human presses a key.
 */
public final class MovementController {

    /** Distance (XZ) at which a waypoint is considered reached. */
    private static final double WAYPOINT_REACHED_DISTANCE = 0.65;
    /** Re-plan interval in seconds after a search has run. */
    private static final double REPATH_INTERVAL_SECONDS = 0.6;

    private final class_3222 entity;
    private final SkillProfile skill;
    private final HumanRandom rng;
    private final Navigator navigator;
    private final BlockPlacer placer;

    /** True while the controller is placing bridge blocks. */
    @Getter
    private boolean bridging;

    /** True once pathing needs blocks but the placer has none left. */
    @Getter
    private boolean outOfBlocks;

    /**
     * Beeline bias: bridging is priced cheaper and the centre of the arena is
     * avoided while searching.
     */
    @Setter
    private boolean directRoute;

    private List<class_2338> path = List.of();
    private int pathIndex;
    private double repathTimer;
    /** The caller's goal as given: change detection keys on it. */
    private class_2338 currentGoal;
    /** The goal as the navigator resolved it: what the arrival checks test against. */
    private class_2338 resolvedGoal;
    /**
     * Feet-Y at which the current path was last entered or advanced. A
     * waypoint above it in the bot's own column only counts as passed once
     * the bot stands on the ground at its height.
     */
    private int lastPathFeetY = Integer.MIN_VALUE;
    /** Consecutive time spent without real movement, kept by {@link #detectStuck}. */
    private double stuckTimer;
    private class_243 lastPosition;
    /** Sprint latch: humans sprint in bursts, not per-frame decisions. */
    private boolean sprintLatch = true;
    private double lastForwardInput;
    /** Last strafe state actually pressed, used as the hysteresis reference. */
    private double lastStrafeInput;
    /** Sign of the sideways bias used while walking (-1 left, +1 right, 0 none). */
    private int weave;
    /**
     * Blocks of vertical gain requested for a pillar climb, {@code 0} when
     * idle. A request made while one is still pending does not restart it.
     */
    private int elevationWanted;
    private int elevationDone;
    /** Blocks pillared under the bot by tower steps. */
    private int pillarBlocksPlaced;

    /**
     * Begin a forced climb of {@code blocks} by pillaring. Sticky while a
     * request is pending; a non-positive count clears it.
     */
    public void requestElevation(int blocks) {
        if (blocks <= 0) {
            elevationWanted = 0;
            elevationDone = 0;
            return;
        }
        // A request made while one is pending is ignored, so callers may repeat it every tick
        // without restarting the count.
        if (elevationWanted == 0) {
            elevationWanted = blocks;
            elevationDone = 0;
        }
    }

    public void clearElevation() {
        elevationWanted = 0;
        elevationDone = 0;
    }

    /** True while a forced pillar climb is underway. */
    public boolean isTowering() {
        return elevationWanted > 0 && elevationDone < elevationWanted;
    }

    /**
     * One cycle of the tower climb: jump when on the ground, and once the
     * jump has stopped rising, look down and place a block beneath.
     *
     * @return true when the climb is finished
     */
    private boolean towerUpStep() {
        stopMoving();
        if (!placer.hasBlocks()) {
            // Running out of blocks ends the climb by zeroing the request. elevationDone is left
            // as it is, so isTowering reads false and a later request starts again from zero.
            elevationWanted = 0;
            return true;
        }
        if (entity.method_24828()) {
            entity.method_6100(true);
            return false;
        }
        // Vertical velocity of 0.08 or less means the jump has about peaked, which leaves room
        // under the feet for the new block.
        double vy = entity.method_18798().field_1351;
        // Near the top of the jump: upward motion has (almost) stopped.
        if (vy <= 0.08 && placer.isReady()) {
            // A pitch of 85 degrees looks almost straight down, so the block placed is the one
            // under the feet.
            entity.method_36457(85.0F);
            class_2338 under = entity.method_24515().method_10074();
            if (placer.placeAt(under)) {
                elevationDone++;
                pillarBlocksPlaced++;
                // Only a successful placement counts toward the climb; a failed place simply
                // retries next cycle.
                if (elevationDone >= elevationWanted) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One cycle of column climbing: jump when on the ground, and once
     * airborne near the top of the jump, look straight down and place beneath.
     */
    private void pillarUpStep() {
        stopMoving();
        if (entity.method_24828()) {
            entity.method_6100(true);
            return;
        }
        double vy = entity.method_18798().field_1351;
        if (vy <= 0.08 && placer.isReady()) {
            entity.method_36457(85.0F);
            placer.placeAt(entity.method_24515().method_10074());
        }
    }

    private String lastSearch = "-";

    public String searchDiag() {
        return lastSearch
                + " goal=" + (currentGoal == null ? "-" : currentGoal.method_23854())
                + " resolved=" + (resolvedGoal == null ? "-" : resolvedGoal.method_23854())
                + " path=" + pathIndex + "/" + path.size()
                + " backoff=" + String.format("%.2f", backoffLeft)
                + " bridging=" + navigator.isBridgingAllowed()
                + " " + navigator.lastSearchNote();
    }

    /** Why the controller last declined to move. */
    public enum Blocked { NONE, NO_GOAL, NO_PATH, PATH_END, VOID_AHEAD, LEDGE, OUT_OF_BLOCKS, NO_SAFE_STRAFE }

    private Blocked blocked = Blocked.NONE;
    /** Seconds the current {@link #blocked} reason has held without change. */
    private double blockedSeconds;
    /**
     * Current back-off after consecutive empty searches, in seconds. While
     * {@link #backoffLeft} runs, no search is made from near the same spot.
     */
    private double searchBackoff;
    /** Use the larger budget for the next search; spent by that search. */
    private boolean escalateNext;
    private double backoffLeft;
    /** Where the last search fired from: a back-off only pins its spot. */
    private class_243 lastSearchPos;

    public Blocked blockedReason() {
        return blocked;
    }

    public double blockedSeconds() {
        return blockedSeconds;
    }

    private void markBlocked(Blocked reason, double dt) {
        if (reason == Blocked.NONE) {
            blocked = Blocked.NONE;
            blockedSeconds = 0.0;
        } else if (reason == blocked) {
            blockedSeconds += dt;
        } else {
            blocked = reason;
            blockedSeconds = dt;
        }
    }

    public MovementController(class_3222 entity, SkillProfile skill, HumanRandom rng, BlockPlacer placer) {
        this.entity = entity;
        this.skill = skill;
        this.rng = rng;
        this.placer = placer;
        this.navigator = new Navigator(entity.method_37908());
        this.lastPosition = entity.method_19538();
    }

    public void clearOutOfBlocks() {
        outOfBlocks = false;
    }

    /** The pathfinding core. */
    public Navigator navigator() {
        return navigator;
    }

    /** Number of cells in the current path. */
    public int pathLength() {
        return path.size();
    }

    /** The waypoint currently being walked toward (null when there is none). */
    public class_2338 nextWaypoint() {
        return path == null || pathIndex < 0 || pathIndex >= path.size() ? null : path.get(pathIndex);
    }

    /** Index of the waypoint being walked toward. */
    public int pathIndex() {
        return pathIndex;
    }

    public class_2338 goal() {
        return currentGoal;
    }

    /** Sets a movement goal, re-pathing at once only when the goal meaningfully changes. */
    public void setGoal(class_2338 goal) {
        if (goal == null) {
            clear();
            return;
        }
        if (!goal.equals(currentGoal)) {
            // A new goal more than two blocks away routes now; a small creep
            // waits for the normal repath interval.
            boolean moved = currentGoal == null || goal.method_10262(currentGoal) > 4.0;
            currentGoal = goal;
            class_2338 resolved = navigator.resolveGoal(goal);
            // If the navigator cannot resolve the goal, the raw goal is used, so resolvedGoal is
            // never null while currentGoal is set.
            resolvedGoal = resolved != null ? resolved : goal;
            if (moved) {
                repathTimer = 0.0;
                // A new goal searches at once even if the last attempts failed.
                searchBackoff = 0.0;
                backoffLeft = 0.0;
            }
        }
    }

    /** Clears the current goal and path. */
    public void clear() {
        currentGoal = null;
        resolvedGoal = null;
        path = List.of();
        pathIndex = 0;
        stopMoving();
    }

    public boolean hasGoal() {
        return currentGoal != null;
    }

    /**
     * Arrival means reaching the goal, not exhausting the current path: a
     * partial path only counts if its end lies near the goal.
     *
     * <p>Measured against the resolved goal.
     */
    public boolean hasArrived() {
        if (currentGoal == null) {
            return false;
        }
        class_2338 target = resolvedGoal != null ? resolvedGoal : currentGoal;
        double dx = entity.method_23317() - (target.method_10263() + 0.5);
        double dz = entity.method_23321() - (target.method_10260() + 0.5);
        // Within 2.5 blocks vertically and 1.75 horizontally of the resolved cell's centre counts
        // as arrived. A bot on a ledge straight above or below the goal therefore does not count.
        boolean levelWith = Math.abs(entity.method_23318() - target.method_10264()) <= 2.5;
        if (levelWith && Math.sqrt(dx * dx + dz * dz) <= 1.75) {
            return true;
        }
        // Exhausting the path only counts when the path's last cell is within 2 blocks of the
        // target; a partial path that ends short of it does not.
        return !path.isEmpty() && pathIndex >= path.size()
                && path.get(path.size() - 1).method_19771(target, 2.0D);
    }

    /**
     * Advances the controller by one tick: recompute the path when stale,
     * follow the next waypoint, and apply look/movement input.
     *
     * @param lookTarget optional world point the body should face (e.g. a
     *                   combat target). Along-path looking is used if null.
     */
    public void tick(double dt, class_243 lookTarget) {
        if (currentGoal == null) {
            markBlocked(Blocked.NO_GOAL, dt);
            stopMoving();
            return;
        }

        repathTimer -= dt;
        if (backoffLeft > 0.0) {
            backoffLeft -= dt;
        }
        if (hasArrived()) {
            markBlocked(Blocked.NONE, dt);
            bridging = false;
            stopMoving();
            return;
        }
        // recomputePath returns false during back-off or when the shared search budget is taken.
        // The timer then stays at or below zero, so a search is tried again on the next tick.
        if ((repathTimer <= 0.0 || path.isEmpty() || pathIndex >= path.size()) && recomputePath()) {
            // The interval only starts after a search actually ran.
            repathTimer = REPATH_INTERVAL_SECONDS;
        }
        // Checked every tick, independent of whether a search ran.
        detectStuck(dt);

        if (path.isEmpty()) {
            markBlocked(Blocked.NO_PATH, dt);
            // An empty path combined with no blocks is taken to mean the route needs bridging that
            // cannot be done.
            if (!placer.hasBlocks() && !hasArrived()) {
                outOfBlocks = true;
            }
            // Without a path, walk straight at the goal if that is safe,
            // otherwise hold still.
            class_243 crude = new class_243(currentGoal.method_10263() + 0.5 - entity.method_23317(), 0,
                    currentGoal.method_10260() + 0.5 - entity.method_23321());
            if (isSafeDirection(crude, 2.1)) {
                applyMovementTowards(crude, lookTarget);
                // Sprint is dropped after the move, which overrides updateSprint, so blind walking
                // is never sprinted.
                entity.method_5728(false);
            } else {
                stopMoving();
            }
            return;
        }

        advanceWaypoint();
        if (pathIndex >= path.size()) {
            markBlocked(Blocked.PATH_END, dt);
            stopMoving();
            return;
        }

        class_2338 waypoint = path.get(pathIndex);
        class_243 waypointCenter = new class_243(waypoint.method_10263() + 0.5, waypoint.method_10264(),
                waypoint.method_10260() + 0.5);
        class_243 toWaypoint = waypointCenter.method_1020(entity.method_19538());
        // Sneak is released every tick before the branch choice. Only buildTowards sets it again,
        // so crouching lasts no longer than bridging does.
        stopSneaking();
        // The gap-jump check comes before the bridging checks, so a jumpable gap is jumped rather
        // than bridged.
        if (navigator.isJumpGap(entity.method_24515(), waypoint)) {
            bridging = false;
            executeGapJump(waypoint, toWaypoint, lookTarget);
            return;
        }
        // A pending elevation request takes over any waypoint that needs a block, whatever its
        // position relative to the feet.
        if (isTowering() && navigator.requiresBridging(waypoint)) {
            bridging = true;
            markBlocked(Blocked.NONE, dt);
            towerUpStep();
            return;
        }
        class_2338 feet = entity.method_24515();
        // Waypoint directly above the feet that needs a block: pillar up.
        if (waypoint.method_10263() == feet.method_10263() && waypoint.method_10260() == feet.method_10260()
                && waypoint.method_10264() == feet.method_10264() + 1 && navigator.requiresBridging(waypoint)) {
            if (!placer.hasBlocks()) {
                bridging = false;
                markBlocked(Blocked.OUT_OF_BLOCKS, dt);
                stopMoving();
                outOfBlocks = true;
                return;
            }
            bridging = true;
            outOfBlocks = false;
            markBlocked(Blocked.NONE, dt);
            pillarUpStep();
            return;
        }
        if (navigator.requiresBridging(waypoint)) {
            if (!placer.hasBlocks()) {
                bridging = false;
                markBlocked(Blocked.OUT_OF_BLOCKS, dt);
                stopMoving();
                outOfBlocks = true;
                return;
            }
            bridging = true;
            outOfBlocks = false;
            markBlocked(Blocked.NONE, dt);
            buildTowards(waypoint);
            return;
        }
        bridging = false;
        // A void step at or above feet level halts the bot and forces a re-plan. A void waypoint
        // below the feet is still walked toward.
        if (navigator.isVoidStep(waypoint) && waypoint.method_10264() >= entity.method_24515().method_10264()) {
            markBlocked(Blocked.VOID_AHEAD, dt);
            stopMoving();
            repathTimer = 0.0;
            return;
        }
        // Both conditions must fail before the bot stops: an unsafe direction alone is allowed if
        // the waypoint itself has floor.
        if (!isSafeDirection(toWaypoint) && !navigator.hasFloor(waypoint)) {
            markBlocked(Blocked.LEDGE, dt);
            stopMoving();
            repathTimer = 0.0;
            return;
        }
        markBlocked(Blocked.NONE, dt);
        applyMovementTowards(toWaypoint, lookTarget);
        applyJump(waypoint);
    }

    /**
     * The next waypoint is reached by jumping across a gap. Run up the near
     * side and leap once at the edge.
     */
    private void executeGapJump(class_2338 landing, class_243 toWaypoint, class_243 lookTarget) {
        applyMovementTowards(toWaypoint, lookTarget);
        // Sprint is only switched on here when food is above 6, the same bar as updateSprint. It
        // is never switched off here, so a latched sprint from the shared movement call carries
        // through.
        if (entity.method_7344().method_7586() > 6) {
            entity.method_5728(true);
        }
        // Jump only at the brink: jumping while still well on the near floor
        // lands short.
        double dirLength = Math.sqrt(toWaypoint.field_1352 * toWaypoint.field_1352
                + toWaypoint.field_1350 * toWaypoint.field_1350);
        if (dirLength < 1.0E-4) {
            return;
        }
        double nx = toWaypoint.field_1352 / dirLength;
        double nz = toWaypoint.field_1350 / dirLength;
        // Probe 0.75 blocks ahead along the travel direction, 0.1 below the feet, so the cell
        // tested is the one the next stride lands on; its floor is checked one block up from that
        // probe.
        final double DEPTH = 0.75;
        class_2338 ahead = class_2338.method_49637(entity.method_23317() + nx * DEPTH, entity.method_23318() - 0.1,
                entity.method_23321() + nz * DEPTH);
        boolean atLedge = !navigator.hasFloor(ahead.method_10084());
        // The jump is pressed only on the ground and only when the probed cell has no floor. On
        // the ground anywhere else it is released, so the run-up never takes an early hop.
        if (entity.method_24828() && atLedge) {
            entity.method_6100(true);
        } else if (entity.method_24828()) {
            entity.method_6100(false);
        }
    }

    /**
     * Turn toward the support block under the waypoint, and once roughly
     * aligned, place it.
     */
    private void buildTowards(class_2338 waypoint) {
        stopMoving();

        // Less skilled bots bridge crouched.
        if (skill.skill < 0.55) {
            entity.method_5660(true);
        }
        class_2338 support = waypoint.method_10074();
        class_243 aimAt = new class_243(support.method_10263() + 0.5, support.method_10264() + 0.5,
                support.method_10260() + 0.5);
        class_243 eye = entity.method_33571();
        double dx = aimAt.field_1352 - eye.field_1352;
        double dy = aimAt.field_1351 - eye.field_1351;
        double dz = aimAt.field_1350 - eye.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Minecraft yaw is 0 when facing +Z, so the atan2 angle, measured from +X, is shifted by
        // 90 degrees. desiredPitch is positive when looking down.
        double desiredYaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
        double desiredPitch = -Math.toDegrees(Math.atan2(dy, horizontal));

        // The per-tick turn limit assumes 20 ticks a second (0.05 s). For example, 400 degrees per
        // second allows at most 20 degrees a tick.
        double maxTurn = skill.maxTurnSpeedDegPerSec * 0.05;
        double yawDelta = wrap(desiredYaw - entity.method_36454());
        double pitchDelta = desiredPitch - entity.method_36455();
        entity.method_36456((float) wrap(entity.method_36454()
                + Math.max(-maxTurn, Math.min(maxTurn, yawDelta))));
        entity.method_36457((float) (entity.method_36455()
                + Math.max(-maxTurn, Math.min(maxTurn, pitchDelta))));
        entity.method_5847(entity.method_36454());
        entity.field_6283 = entity.method_36454();

        // Place once the view is within a skill-scaled tolerance of the support.
        double yawTolerance = 35.0 + 25.0 * skill.skill;
        double pitchTolerance = 45.0 + 20.0 * skill.skill;
        // The deltas are measured before this tick's turn, so placement is judged on last tick's
        // aim.
        if (Math.abs(yawDelta) < yawTolerance && Math.abs(pitchDelta) < pitchTolerance) {
            placer.placeAt(support);
        }
    }

    /** Releases a held sneak. */
    private void stopSneaking() {
        if (entity.method_5715()) {
            entity.method_5660(false);
        }
    }

    /**
     * Run A* from the bot's current feet position to the goal.
     *
     * @return true when the search actually ran
     */
    private boolean recomputePath() {
        // Backing off after an empty search from near this spot.
        if (backoffLeft > 0.0 && lastSearchPos != null
                && entity.method_19538().method_1022(lastSearchPos) < 3.0) {
            lastSearch = "backoff";
            return false;
        }
        if (!Navigator.reserveSearch()) {
            lastSearch = "budget";
            return false;
        }
        navigator.setAllowBridging(placer.hasBlocks());
        // A direct route prices bridging much cheaper.
        navigator.setBridgeCostScale(directRoute ? 0.2 : 1.0);
        // A direct route keeps out of the centre of the arena.
        GameManager gm = GameManager.get();
        if (directRoute && gm.isRunning()) {
            navigator.setAvoidCentre(true, gm.game().arena.centre,
                    TeamCoordinator.centreRadius() + 8.0);
        } else {
            navigator.setAvoidCentre(false, null, 0.0);
        }
        // The escalation flag is spent by this search whether or not it succeeds.
        long budget = escalateNext ? 9_000_000L : 3_000_000L;
        escalateNext = false;
        path = navigator.findPath(entity.method_24515(), currentGoal, budget);
        pathIndex = 0;
        lastPathFeetY = entity.method_24515().method_10264();
        lastSearchPos = entity.method_19538();
        // An empty result from the small budget escalates the next search.
        if (path.isEmpty() && budget < 9_000_000L) {
            escalateNext = true;
        }
        // The first node is the cell the bot stands in; begin on the next one.
        if (!path.isEmpty() && path.get(0).equals(entity.method_24515()) && path.size() > 1) {
            pathIndex = 1;
        }
        class_2338 target = resolvedGoal != null ? resolvedGoal : currentGoal;
        boolean complete = !path.isEmpty() && path.get(path.size() - 1).method_19771(target, 2.5D);
        lastSearch = path.isEmpty() ? "empty" : (complete ? "complete" : "partial") + "(" + path.size() + ")";
        // An empty result from the small budget retries at once. Only an empty result from the
        // large budget backs off: 0.25, 0.5, 1.0, then 1.5 seconds, capped there.
        if (!complete && path.isEmpty()) {
            if (escalateNext) {
                // Retry at once with the larger budget.
                backoffLeft = 0.0;
            } else {
                // No path at all: back off, doubling up to 1.5 seconds.
                searchBackoff = Math.min(1.5, Math.max(0.25, searchBackoff * 2.0));
                backoffLeft = searchBackoff;
            }
        } else {
            searchBackoff = 0.0;
            backoffLeft = 0.0;
        }
        return true;
    }

    private void advanceWaypoint() {
        // Skip waypoints in our own column below the feet.
        while (pathIndex < path.size()) {
            class_2338 wp = path.get(pathIndex);
            class_2338 feet = entity.method_24515();
            if (wp.method_10263() == feet.method_10263() && wp.method_10260() == feet.method_10260()
                    && wp.method_10264() < feet.method_10264()) {
                pathIndex++;
            } else {
                break;
            }
        }
        while (pathIndex < path.size()) {
            class_2338 wp = path.get(pathIndex);
            double dx = wp.method_10263() + 0.5 - entity.method_23317();
            double dz = wp.method_10260() + 0.5 - entity.method_23321();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            boolean verticallyClose = Math.abs(wp.method_10264() - entity.method_23318()) <= 1.2;
            // A waypoint in our column above the last path height only counts
            // once the bot stands on the ground at its height.
            if (horizontal < WAYPOINT_REACHED_DISTANCE
                    && wp.method_10264() > lastPathFeetY
                    && wp.method_10263() == entity.method_24515().method_10263()
                    && wp.method_10260() == entity.method_24515().method_10260()) {
                if (entity.method_24828() && entity.method_24515().method_10264() >= wp.method_10264()) {
                    pathIndex++;
                    // Each passed waypoint raises lastPathFeetY, so the next column waypoint above
                    // is compared with the height just reached.
                    lastPathFeetY = wp.method_10264();
                } else {
                    break;
                }
            } else if (horizontal < WAYPOINT_REACHED_DISTANCE && verticallyClose) {
                pathIndex++;
                lastPathFeetY = wp.method_10264();
            } else {
                break;
            }
        }
    }

    private void applyMovementTowards(class_243 worldDirection, class_243 lookTarget) {
        double dirLength = Math.sqrt(worldDirection.field_1352 * worldDirection.field_1352
                + worldDirection.field_1350 * worldDirection.field_1350);
        if (dirLength < 1.0E-4) {
            stopMoving();
            return;
        }
        double dirX = worldDirection.field_1352 / dirLength;
        double dirZ = worldDirection.field_1350 / dirLength;
        // Narrow footing gets no sideways bias.
        boolean narrow = onNarrowFooting();
        // Weave: a sideways bias that bends the walked line, applied only if
        // the bent direction is safe.
        if (weave != 0 && !narrow) {
            // The perpendicular pushed sideways by 0.6 bends the heading by about 31 degrees
            // toward the weave side.
            class_243 side = new class_243(-dirZ, 0, dirX).method_1021(weave * 0.6);
            class_243 woven = new class_243(dirX + side.field_1352, 0, dirZ + side.field_1350);
            if (isSafeDirection(woven)) {
                double wl = Math.sqrt(woven.field_1352 * woven.field_1352 + woven.field_1350 * woven.field_1350);
                dirX = woven.field_1352 / wl;
                dirZ = woven.field_1350 / wl;
            }
        }

        // Without a look target, turn the body toward the walk direction at a
        // skill-limited rate.
        if (lookTarget == null) {
            double desiredYaw = Math.toDegrees(Math.atan2(dirZ, dirX)) - 90.0;
            double current = entity.method_36454();
            double delta = wrap(desiredYaw - current);
            double maxTurn = skill.maxTurnSpeedDegPerSec * 0.05;
            double applied = Math.max(-maxTurn, Math.min(maxTurn, delta));
            entity.method_36456((float) wrap(current + applied));
            entity.method_5847(entity.method_36454());
            entity.field_6283 = entity.method_36454();
        }

        // Project the travel direction into the body frame.
        double yawRad = Math.toRadians(entity.method_36454());
        class_243 forward = new class_243(-Math.sin(yawRad), 0, Math.cos(yawRad));
        class_243 strafe = new class_243(Math.cos(yawRad), 0, Math.sin(yawRad));
        double forwardInput = dirX * forward.field_1352 + dirZ * forward.field_1350;
        double strafeInput = dirX * strafe.field_1352 + dirZ * strafe.field_1350;

        // Humans press keys, not analog sticks: snap each input to one of
        // three states with hysteresis.
        lastForwardInput = quantise(forwardInput, lastForwardInput);
        lastStrafeInput = quantise(strafeInput, lastStrafeInput);

        entity.field_6212 = (float) lastStrafeInput;
        entity.field_6250 = (float) lastForwardInput;

        // On narrow footing only sprint when heading almost straight forward.
        double forwardForSprint = narrow ? (forwardInput > 0.97 ? forwardInput : 0.0) : forwardInput;
        updateSprint(forwardForSprint);
    }

    /**
     * Three-state key model of an input in [-1, 1]. Above the press threshold
     * the key is full-on; below the negative one it is full-back; otherwise it
     * is up. Once pressed, the key stays down until the input falls below the
     * lower release threshold, so noise near a threshold cannot make it
     * chatter.
     */
    private double quantise(double input, double previous) {
        final double PRESS = 0.34;
        final double RELEASE = 0.16;
        // Previous values are always exactly -1, 0 or 1, so the 0.5 comparisons only pick which
        // key state is held.
        if (previous > 0.5) {
            // While held forward, input between 0.16 and 0.34 keeps the key down. A sharp reversal
            // below -0.34 flips straight to back.
            return input > RELEASE ? 1.0 : (input < -PRESS ? -1.0 : 0.0);
        }
        if (previous < -0.5) {
            return input < -RELEASE ? -1.0 : (input > PRESS ? 1.0 : 0.0);
        }
        if (input > PRESS) {
            return 1.0;
        }
        if (input < -PRESS) {
            return -1.0;
        }
        return 0.0;
    }

    /** True when standing on floor with at least two horizontal neighbours lacking floor. */
    private boolean onNarrowFooting() {
        class_2338 feet = entity.method_24515();
        if (!navigator.hasFloor(feet)) {
            return false;
        }
        int open = 0;
        for (class_2350 side : class_2350.class_2353.field_11062) {
            if (!navigator.hasFloor(feet.method_10093(side))) {
                open++;
            }
        }
        return open >= 2;
    }

    /** The sprint latch is occasionally re-rolled; sprint while it is set, heading forward and fed. */
    private void updateSprint(double forwardInput) {
        // A chance of 0.004 per call is roughly one re-roll every 250 ticks. Higher skill makes
        // the latch more likely to come up sprinting.
        if (rng.chance(0.004)) {
            sprintLatch = rng.chance(0.5 + 0.5 * skill.skill);
        }
        boolean shouldSprint = sprintLatch && forwardInput > 0.5
                && entity.method_7344().method_7586() > 6;
        entity.method_5728(shouldSprint);
    }

    /** Jump when the next waypoint is higher, or when wedged against a wall. */
    private void applyJump(class_2338 waypoint) {
        boolean needsHeight = waypoint.method_10264() > entity.method_24515().method_10264();
        // 0.45 s without movement triggers jumping, well before detectStuck's 1.6 s re-plan.
        boolean stuck = stuckTimer > 0.45;
        if ((needsHeight || stuck) && entity.method_24828() && rng.chance(0.75)) {
            entity.method_6100(true);
        } else {
            // Sprint-hops on long trips, when the ground ahead reads safe.
            boolean travellingGoal = currentGoal != null
                    && entity.method_24515().method_10262(currentGoal) > 64.0;
            if (travellingGoal && entity.method_5624() && entity.method_24828()
                    && !entity.method_5715()
                    && waypoint.method_10264() <= entity.method_24515().method_10264()
                    && rng.chance(0.18 + 0.3 * skill.skill)
                    && sprintHopSafe()) {
                entity.method_6100(true);
                return;
            }
            entity.method_6100(false);
        }
    }

    /** True when the next several blocks along current velocity read as plain floored corridor. */
    private boolean sprintHopSafe() {
        class_243 vel = entity.method_18798();
        double len = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        if (len < 0.05) {
            return false;
        }
        double nx = vel.field_1352 / len;
        double nz = vel.field_1350 / len;
        for (int d = 1; d <= 5; d++) {
            double px = entity.method_23317() + nx * d;
            double pz = entity.method_23321() + nz * d;
            class_2338 ahead = class_2338.method_49637(px, entity.method_23318(), pz);
            if (!navigator.hasFloor(ahead)) {
                return false;
            }
            // The cells to either side of the ahead block need floor too.
            if (!navigator.hasFloor(class_2338.method_49637(px - nz, entity.method_23318(), pz + nx))
                    || !navigator.hasFloor(class_2338.method_49637(px + nz, entity.method_23318(), pz - nx))) {
                return false;
            }
        }
        // Require headroom above the feet.
        return navigator.isPassableColumn(entity.method_24515().method_10084());
    }

    /**
     * Detect wedging: after long enough without movement, force a re-path
     * soon.
     */
    private void detectStuck(double dt) {
        double moved = entity.method_19538().method_1022(lastPosition);
        // A step under 0.02 blocks counts as standing still. Any real motion resets the count, so
        // only consecutive still time adds up.
        if (moved < 0.02) {
            stuckTimer += dt;
        } else {
            stuckTimer = 0.0;
        }
        lastPosition = entity.method_19538();
        // After 1.6 s still, a re-plan is forced and the counter is reset, so it cannot fire again
        // on the next tick.
        if (stuckTimer > 1.6) {
            // Wedged against terrain: recompute soon.
            repathTimer = 0.0;
            stuckTimer = 0.0;
        }
    }

    public BlockPlacer placer() {
        return placer;
    }

    /** Stops all locomotion input. */
    public void stopMoving() {
        entity.method_5660(false);
        entity.field_6250 = 0.0F;
        entity.field_6212 = 0.0F;
        lastForwardInput = 0.0;
        lastStrafeInput = 0.0;
        entity.method_6100(false);
        entity.method_5728(false);
    }

    /**
     * True when no floor is found in the column from one block above the feet
     * down to three blocks below them.
     */
    public boolean isOverVoid() {
        class_2338 feet = entity.method_24515();
        // i runs from 0 to 4, so the offsets run from one block above the feet down to three
        // below.
        for (int i = 0; i <= 4; i++) {
            if (navigator.hasFloor(feet.method_10087(i - 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the nearest block with floor within five cells horizontally and
     * two vertically and steers there. {@code false} means nothing solid is in
     * reach and inputs were released.
     */
    public boolean steerToSafety(class_243 lookTarget) {
        class_2338 self = entity.method_24515();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // The search covers 11 x 11 x 5 cells. Ties keep the first one found, which is at the
        // lowest dx, then dz, then dy.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    class_2338 candidate = self.method_10069(dx, dy, dz);
                    if (navigator.hasFloor(candidate)) {
                        double d = candidate.method_10262(self);
                        if (d < bestDist) {
                            bestDist = d;
                            best = candidate;
                        }
                    }
                }
            }
        }
        if (best == null) {
            // Nothing nearby holds weight: stand still.
            releaseInputs();
            return false;
        }
        // Only the horizontal offset is steered; a candidate up to 2 blocks higher is walked
        // toward without jumping.
        class_243 toSafety = new class_243(best.method_10263() + 0.5 - entity.method_23317(), 0,
                best.method_10260() + 0.5 - entity.method_23321());
        applyMovementTowards(toSafety, lookTarget);
        return true;
    }

    /** Releases held movement and jump keys, leaving sneak and sprint as they are. */
    public void releaseInputs() {
        entity.field_6250 = 0.0F;
        entity.field_6212 = 0.0F;
        lastForwardInput = 0.0;
        lastStrafeInput = 0.0;
        entity.method_6100(false);
    }

    /** Sets the weave bias for a walking bot (-1 left, +1 right, 0 none). */
    public void setWeave(int direction) {
        this.weave = direction;
    }

    /** Walks along {@code worldDirection}, turning the body toward it. */
    public void nudge(class_243 worldDirection) {
        applyMovementTowards(worldDirection, null);
    }

    /**
     * Strafe around an enemy, closing or opening toward the preferred
     * distance while circling in {@code strafeDirection}. Returns false when
     * no safe direction was found.
     */
    public boolean combatStrafe(class_243 enemyPos, double preferredDistance, int strafeDirection) {
        class_243 toEnemy = enemyPos.method_1020(entity.method_19538());
        double distance = Math.sqrt(toEnemy.field_1352 * toEnemy.field_1352 + toEnemy.field_1350 * toEnemy.field_1350);
        // Below 0.35 blocks the direction toward the enemy cannot be normalised reliably, so a
        // random heading is taken instead.
        if (distance < 0.35) {
            // Point-blank: move in a random direction.
            double bearing = rng.range(0.0, Math.PI * 2.0);
            applyMovementTowards(new class_243(Math.cos(bearing), 0, Math.sin(bearing)), enemyPos);
            return true;
        }
        class_243 approach = new class_243(toEnemy.field_1352 / distance, 0, toEnemy.field_1350 / distance);
        class_243 tangent = new class_243(-approach.field_1350, 0, approach.field_1352).method_1021(strafeDirection);
        double closeError = distance - preferredDistance;
        // The closing term is clamped to [-1, 1]. For example, 4 blocks off a preferred 2.5 gives
        // 1.0, full approach, and 2 blocks gives -0.5, backing off.
        double closing = Math.max(-1.0, Math.min(1.0, closeError));
        class_243 chosen = null;
        // The loop tries less and less circling, each time also trying the mirror side. Weight 0
        // tries pure approach or retreat twice.
        for (double tangentWeight : new double[] { 0.85, 0.45, 0.15, 0.0 }) {
            class_243 candidate = approach.method_1021(closing).method_1019(tangent.method_1021(tangentWeight));
            if (isSafeDirection(candidate)) {
                chosen = candidate;
                break;
            }
            class_243 mirrored = approach.method_1021(closing).method_1019(tangent.method_1021(-tangentWeight));
            if (isSafeDirection(mirrored)) {
                chosen = mirrored;
                break;
            }
        }
        if (chosen == null) {
            // 0.05 is passed because this path has no dt; it assumes one tick.
            markBlocked(Blocked.NO_SAFE_STRAFE, 0.05);
            stopMoving();
            return false;
        }
        applyMovementTowards(chosen, enemyPos);
        markBlocked(Blocked.NONE, 0.05);
        return true;
    }

    /** {@link #isSafeDirection(class_243, double)} with the default 1.4-block lookahead. */
    public boolean isSafeDirection(class_243 direction) {
        return isSafeDirection(direction, 1.4);
    }

    /**
     * True when no 0.7-block sample along {@code direction} out to
     * {@code lookAhead} is a void step. A zero-length direction counts as safe.
     */
    public boolean isSafeDirection(class_243 direction, double lookAhead) {
        double length = Math.sqrt(direction.field_1352 * direction.field_1352
                + direction.field_1350 * direction.field_1350);
        if (length < 1.0E-4) {
            return true;
        }
        double nx = direction.field_1352 / length;
        double nz = direction.field_1350 / length;
        final double STEP = 0.7;
        // Samples are taken at 0.7, 1.4 and so on; the small epsilon keeps 1.4 included despite
        // floating-point drift. With a 2.1 lookahead, three samples are taken.
        for (double d = STEP; d <= lookAhead + 1.0E-6; d += STEP) {
            class_2338 ahead = class_2338.method_49637(entity.method_23317() + nx * d, entity.method_23318(),
                    entity.method_23321() + nz * d);
            if (navigator.isVoidStep(ahead)) {
                return false;
            }
        }
        return true;
    }

    private static double wrap(double deg) {
        // Java's % keeps the sign of the dividend, so both ends are folded; the result lies in
        // [-180, 180).
        double d = deg % 360.0;
        if (d >= 180.0) {
            d -= 360.0;
        }
        if (d < -180.0) {
            d += 360.0;
        }
        return d;
    }
}
