package com.callanix.game.strategy;

import com.callanix.bot.human.HumanRandom;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-(target-team, approach) statistics that the choice function reads every
 * time it commits. The penalty they produce decays with game time so a bad
 * experience doesn't veto a route forever.
 */
public final class RouteMemory {

    public static final class Stats {
        public int attempts;
        public int reached;          // made it to the target
        public int deathsEnRoute;    // died on the way
        public int arrowHitsEnRoute; // got shot on the way
        public int successes;        // successful attacks via this approach
        public double lastUsedAt = -999;
        public double lastBadAt = -999;
        public String lastResult = "-";

        /** Decaying penalty in "equivalent extra deaths" units. */
        double penalty(double now) {
            // Successes offset deaths and arrow hits; a route with net good record scores 0
            // penalty, never a bonus.
            double base = deathsEnRoute * 1.0 + arrowHitsEnRoute * 0.33 - successes * 0.8;
            if (base <= 0) {
                return 0;
            }
            double age = Math.max(0, now - lastBadAt);
            // forgiveness curve: half-life 4 min
            return base * Math.pow(0.5, age / 240.0);
        }

        @Override
        public String toString() {
            return String.format("att=%d reached=%d deaths=%d arrows=%d ok=%d last=%s",
                    attempts, reached, deathsEnRoute, arrowHitsEnRoute, successes, lastResult);
        }
    }

    private record Key(String target, Approach approach) {
    }

    private final Map<Key, Stats> stats = new HashMap<>();

    private Stats of(String target, Approach approach) {
        // Creates an empty Stats on first touch, so recording never fails on an unseen pair.
        return stats.computeIfAbsent(new Key(target, approach), k -> new Stats());
    }

    public Stats stats(String target, Approach approach) {
        // Unlike penalty(), this lookup inserts an entry if absent.
        return of(target, approach);
    }

    // ---- recording ----

    public void noteAttempt(String target, Approach approach, double now) {
        Stats s = of(target, approach);
        s.attempts++;
        s.lastUsedAt = now;
    }

    public void noteReached(String target, Approach approach, double now) {
        Stats s = of(target, approach);
        s.reached++;
        s.lastResult = "reached";
    }

    public void noteDeathEnRoute(String target, Approach approach, double now, boolean byArrow) {
        Stats s = of(target, approach);
        s.deathsEnRoute++;
        if (byArrow) {
            s.arrowHitsEnRoute++;
        }
        s.lastBadAt = now;
        s.lastResult = byArrow ? "shot" : "died";
    }

    public void noteArrowHit(String target, Approach approach, double now) {
        Stats s = of(target, approach);
        s.arrowHitsEnRoute++;
        s.lastBadAt = now;
    }

    public void noteSuccess(String target, Approach approach, double now) {
        Stats s = of(target, approach);
        s.successes++;
        s.lastResult = "bed";
    }

    // ---- querying ----

    /** Penalty for a specific route in "deaths" units (decayed to now). */
    public double penalty(String target, Approach approach, double now) {
        // Uses get, not of(), so querying never adds entries for routes never tried.
        Stats s = stats.get(new Key(target, approach));
        return s == null ? 0 : s.penalty(now);
    }

    /** Total grudge carried against a target (any route). */
    public double totalPenalty(String target, double now) {
        double sum = 0;
        for (Map.Entry<Key, Stats> e : stats.entrySet()) {
            if (e.getKey().target().equals(target)) {
                sum += e.getValue().penalty(now);
            }
        }
        return sum;
    }

    /**
     * Choose the best allowed approach by score: time cost + learned penalty
     * + style-derived preference bonus, with a little noise so behavior isn't
     * robotic.
     */
    public Approach choose(String target, EnumSet<Approach> allowed, double now,
                           HumanRandom rng,
                           double styleFlankBonus, double styleHighBonus, double styleDetourBonus) {
        // If allowed is empty the loop is skipped and FRONT is returned regardless of whether it
        // was allowed.
        Approach best = Approach.FRONT;
        double bestScore = Double.NEGATIVE_INFINITY;
        List<String> table = new ArrayList<>();
        for (Approach a : allowed) {
            // learned penalty, then time cost
            double score = -penalty(target, a, now) * 1.0 - (a.timeCost - 1.0) * 0.8;
            // style prefs
            if (a.isFlank()) {
                score += styleFlankBonus;
            }
            // Both HIGH and LOW get styleHighBonus, since only nonzero elevation is tested.
            if (a.elevation != 0) {
                score += styleHighBonus;
            }
            if (a == Approach.VIA_SIDE || a == Approach.VIA_MID) {
                score += styleDetourBonus;
            }
            // tiny recency dislike: don't look like a metronome
            Stats s = stats.get(new Key(target, a));
            // A route used under 60s ago loses 0.2, nudging repeated commits toward alternatives.
            if (s != null && now - s.lastUsedAt < 60) {
                score -= 0.2;
            }
            // Noise of sd 0.15 lets near-tied routes swap between calls.
            score += rng.gaussian(0, 0.15);
            table.add(String.format("%s=%.2f", a, score));
            if (score > bestScore) {
                bestScore = score;
                best = a;
            }
        }
        // Overwritten on every call, so it reflects only the most recent choice.
        lastChoiceTable = String.join(" ", table);
        return best;
    }

    private String lastChoiceTable = "";

    /** Last scored candidates. */
    public String lastChoiceTable() {
        return lastChoiceTable;
    }

    /** Debug dump of everything remembered about one target. */
    public String describe(String target, double now) {
        StringBuilder sb = new StringBuilder();
        for (Approach a : Approach.values()) {
            Stats s = stats.get(new Key(target, a));
            // Routes penalised via recording calls but never attempted are hidden here.
            if (s == null || s.attempts == 0) {
                continue;
            }
            sb.append(a).append('[').append(s)
                    .append(String.format(" pen=%.2f", s.penalty(now))).append("] ");
        }
        return sb.toString().trim();
    }
}
