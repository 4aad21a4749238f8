package com.callanix.game.strategy;

import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * What we believe about ONE opposing team. Built from pooled member sightings
 * and combat events. All fields are smoothed estimates, not ground truth.
 */
public final class EnemyEstimate {

    public final String team;

    /** beliefs */
    public boolean bedAlive = true;
    public int alive = 4;
    /** rough combat tier from visible armour and held weapon */
    public double gearScore = 0;
    /** bows seen on the team recently */
    public int bowsSeen = 0;
    public class_243 lastBowPos;
    public double lastBowSeenAt = -999;
    /** time-decayed count of how much they've been seen in the mid */
    public double midPresence = 0;
    /** decayed count of members seen on OUR island (pressure on us) */
    public double pressureOnUs = 0;
    /** game-time of the latest sighting of ANY of their members */
    public double lastSeenAt = -999;
    public class_243 lastSeenPos;
    /** kills they've scored on us / by us */
    public int killsOnUs = 0, killsByUs = 0;
    /** last enemy team we saw THEM fighting (diversion window) */
    public String seenFighting;
    public double seenFightingAt = -999;
    /** shell fill count we last estimated for them (-1 unknown) */
    public int shellFill = -1;
    public double shellSeenAt = -999;

    EnemyEstimate(String team) {
        this.team = team;
    }

    /** Visible-gear tier of a live player. */
    public static double visibleGear(class_3222 p) {
        double v = 0;
        // Sums every non-empty armour slot, so four diamond pieces give 7.2 before the held item;
        // non-armour items in those slots add nothing.
        for (class_1799 s : p.method_31548().field_7548) {
            if (s.method_7960()) {
                continue;
            }
            if (s.method_7909() instanceof class_1738 a) {
                v += switch (a.method_7686().method_7694()) {
                    case "leather" -> 0.35;
                    case "chainmail" -> 0.9;
                    case "iron" -> 1.3;
                    case "diamond" -> 1.8;
                    // Any armour material name not listed falls back to 0.5.
                    default -> 0.5;
                };
            }
        }
        class_1799 held = p.method_6047();
        if (held.method_7909() instanceof class_1829 sw) {
            // A sword adds 0.8 plus 0.15 per point of its attack value, so a sword with 6 adds
            // 1.7.
            v += 0.8 + sw.method_8020() * 0.15;
        } else if (held.method_7909() == class_1802.field_8102) {
            v += 1.2;
        } else if (held.method_7909() == class_1802.field_8600) {
            v += 0.4;
        }
        return v;
    }

    /** Apply time-decay to the pressure/midpresence beliefs. */
    void decay(double dtSeconds) {
        // ~50% decay per 60s
        double k = Math.pow(0.5, dtSeconds / 60.0);
        midPresence *= k;
        pressureOnUs *= k;
    }

    /** Scalar threat to our team (0..1): gear, bows, pressure, kill record. */
    public double threat(double now) {
        double t = 0;
        // Gear is saturated at 5.0, so any score at or above 5 contributes the full 0.35.
        t += Math.min(1.0, gearScore / 5.0) * 0.35;
        // Two bows already reach the cap; bow weight drops to 30% once the last sighting is 120s
        // or older.
        t += Math.min(1.0, bowsSeen * 0.5) * (now - lastBowSeenAt < 120 ? 1.0 : 0.3) * 0.25;
        t += Math.min(1.0, pressureOnUs / 20.0) * 0.25;
        // a team with a killstreak on us is a threat; with ours, less so
        t += (killsOnUs + killsByUs > 0 ? (double) killsOnUs / (killsOnUs + killsByUs) : 0.5) * 0.15;
        return t;
    }

    /** Scalar vulnerability (0..1): how hittable right now. */
    public double vulnerability(double now) {
        double v = 0;
        if (!bedAlive) {
            v += 0.15;
        }
        // Each missing member adds 0.12; alive above 4 is capped so it never goes negative.
        v += (4 - Math.min(4, alive)) * 0.12;
        v += (1.0 - Math.min(1.0, gearScore / 5.0)) * 0.3;
        if (now - seenFightingAt < 30 && seenFighting != null) {
            v += 0.2; // they're busy somewhere else — diversion window
        }
        if (shellFill >= 0 && now - shellSeenAt < 180) {
            // Shell estimate counts only if set (not -1) and under 180s old: 2 or fewer filled
            // raises vulnerability, 10 or more lowers it, between adds nothing.
            v += shellFill <= 2 ? 0.2 : (shellFill >= 10 ? -0.15 : 0);
        }
        if (midPresence > 15) {
            v += 0.1; // competes for mid
        }
        // Clamped to 0..1, since the shell term can push the sum negative and the bonuses can
        // exceed 1.
        return Math.max(0, Math.min(1.0, v));
    }

    public String summary(double now) {
        return String.format(
                "%s bed=%s alive=%d gear=%.1f bows=%d mid=%.0f press=%.0f k/d=%d/%d shell=%d vuln=%.2f thr=%.2f",
                team, bedAlive ? "up" : "GONE", alive, gearScore, bowsSeen, midPresence,
                pressureOnUs, killsByUs, killsOnUs, shellFill, vulnerability(now), threat(now));
    }
}
