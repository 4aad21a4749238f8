package com.callanix.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * What one team currently knows about the enemy, shared between its bots.
 *
 * What it deliberately is NOT:
 *  - a strategy. It holds facts with timestamps. Somebody else decides
 *    what to do with them.
 *  - omniscient. A report becomes visible only after a radio delay.
 *
 * Owned one per team and ticked by its coordinator.
 */
public final class TeamIntel {

    /**
     * A sighting of one enemy: its position, when the team may know about
     * it, and when it was made.
     */
    private record Report(String enemy, class_243 position,
                           double knownFrom, double madeAt) {}

    /** Seconds after the last sighting before a report is dropped. */
    private static final double STALE_AFTER = 9.0;

    /** Radio delay bounds, in seconds. */
    private static final double CALLOUT_MIN = 0.5;
    private static final double CALLOUT_MAX = 1.3;

    private final Map<String, Report> reports = new HashMap<>();
    private double clock;

    /** Advance the clock and drop stale reports. */
    public void tick(double dt) {
        clock += dt;
        // Expiry counts from the last sighting, not from when the report became visible. A report
        // can therefore vanish without ever having been known if it is older than STALE_AFTER.
        reports.entrySet().removeIf(e ->
            clock - e.getValue().madeAt > STALE_AFTER);
    }

    /**
     * Record a sighting the instant it happens. Not visible until the
     * radio delay has elapsed - the team does not instantly know what
     * this bot knows.
     */
    public void report(String enemyName, class_243 position, double spread) {
        // spread scales the delay linearly: 0 gives 0.5 seconds and 1 gives 1.3 seconds. Values
        // outside 0..1 go beyond these bounds.
        double delay = CALLOUT_MIN
            + spread * (CALLOUT_MAX - CALLOUT_MIN);
        Report existing = reports.get(enemyName);
        // A repeat sighting never pushes visibility later. For example, if a report is due at 10.2
        // and a new one arrives at clock 10 with delay 1.0, it stays visible from 10.2.
        double knownFrom = existing != null
            ? Math.min(existing.knownFrom, clock + delay) : clock + delay;
        // madeAt resets to NOW on every report: the expiry clock measures
        // time since an enemy was last SEEN.
        reports.put(enemyName, new Report(enemyName, position, knownFrom, clock));
    }

    /**
     * Immediate variant: the report is visible to the team at once.
     */
    public void reportImmediate(String enemyName, class_243 position) {
        // Overwrites any pending report, so a delayed one becomes visible immediately.
        reports.put(enemyName, new Report(enemyName, position, clock, clock));
    }

    /** Positions of every report whose radio delay has elapsed. */
    public List<class_243> known() {
        List<class_243> out = new ArrayList<>();
        for (Report r : reports.values()) {
            if (clock >= r.knownFrom) out.add(r.position);
        }
        return out;
    }

    public boolean enemyKnownNear(class_2338 pos, double radius) {
        return nearestKnown(pos, radius) != null;
    }

    /**
     * The closest known enemy position within radius, or null.
     */
    public class_243 nearestKnown(class_2338 pos, double radius) {
        class_243 best = null;
        // Compares squared distances; the inclusive test means an enemy exactly at radius still
        // counts.
        double bestDist = radius * radius;
        // Measured from the block's horizontal centre at its floor height.
        class_243 centre = new class_243(
            pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        for (Report r : reports.values()) {
            if (clock < r.knownFrom) continue;
            double d = r.position.method_1025(centre);
            if (d <= bestDist) { bestDist = d; best = r.position; }
        }
        return best;
    }

    /** Forget every report. */
    public void clear() {
        reports.clear();
    }
}
