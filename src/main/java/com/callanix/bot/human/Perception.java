package com.callanix.bot.human;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * What a bot is allowed to know about the world, and how fast.
 *
 * <p>{@link #update} is called with the true scene, and only entities that pass the perception
 * model become "seen". A seen entity writes into a per-target memory with the time it was last
 * observed. When an entity drops out of sight its memory <em>goes stale</em>: confidence decays
 * and its last known position stays frozen at the last sighting.
 *
 * <p><b>Sound:</b> a moving player within {@link SkillProfile#hearingRange}, or any player within
 * 3 blocks (and inside that range), is heard regardless of line of sight or field of view.
 */
public final class Perception {

    /** One target the bot currently believes in (possibly stale). */
    public static final class Sighting {
        /**
         * Sightings are matched by entity reference in record, so each entity has at most one
         * entry.
         */
        public final class_3222 target;
        /** Last position believed for the target — frozen at the last sighting, not the live one. */
        public class_243 lastKnownPos;
        /** Time in ms of the most recent observation. */
        public long lastSeenMs;
        /** True while the entity currently passes the perception model. */
        public boolean currentlyVisible;

        Sighting(class_3222 target, class_243 pos, long nowMs) {
            this.target = target;
            this.lastKnownPos = pos;
            this.lastSeenMs = nowMs;
            this.currentlyVisible = true;
        }
    }

    private final SkillProfile skill;
    private final List<Sighting> memory = new ArrayList<>();

    public Perception(SkillProfile skill) {
        this.skill = skill;
    }

    /**
     * Refresh memory for one bot from the true scene. The caller is responsible for prefiltering
     * the candidate set.
     */
    public void update(class_3222 self, List<class_3222> candidates, double viewRange, long nowMs) {
        // mark everything stale; entities that still pass the checks flip back to visible below
        for (Sighting s : memory) s.currentlyVisible = false;

        for (class_3222 other : candidates) {
            if (other == self || other.method_7325() || !other.method_5805()) continue;
            double dist = self.method_19538().method_1022(other.method_19538());
            if (dist > viewRange) continue;

            // moving or sprinting players make noise
            boolean moving = other.method_18798().method_37268() > 0.004 || other.method_5624();
            // sound ignores walls: moving players in hearing range, or anyone very close
            boolean heard = dist <= skill.hearingRange && (moving || dist <= 3.0);
            // a bot standing still is treated as looking around, so field of view is not checked
            boolean standing = self.method_18798().method_37268() < 4.0E-4;
            // Hearing overrides both field of view and line of sight. Standing still only waives
            // the field-of-view check.
            if (!heard && !standing && !isWithinFieldOfView(self, other.method_19538())) continue;

            // unheard players must also be in line of sight
            if (!heard && !hasLineOfSight(self, other)) continue;

            record(other, other.method_19538(), nowMs);
        }

        // forget entities that have been stale longer than the memory window: a half-life model
        // means confidence is already negligible by then
        long forgetMs = (long) (skill.memoryHalfLifeMs * 3.0);
        // After three half-lives the confidence is 0.125. With a 1800 ms half-life, an unseen
        // entry is dropped after 5.4 s.
        memory.removeIf(s -> !s.currentlyVisible && nowMs - s.lastSeenMs > forgetMs);
    }

    private void record(class_3222 target, class_243 pos, long nowMs) {
        for (Sighting s : memory) {
            if (s.target == target) {
                s.lastKnownPos = pos;
                s.lastSeenMs = nowMs;
                s.currentlyVisible = true;
                return;
            }
        }
        memory.add(new Sighting(target, pos, nowMs));
    }

    /** Field-of-view test: within ±fov/2 of the direction the bot is looking. */
    public boolean isWithinFieldOfView(class_3222 self, class_243 point) {
        class_243 to = point.method_1020(self.method_19538()).method_1029();
        class_243 look = self.method_5720().method_1029();
        // Only the horizontal x/z components are used, so pitch has no effect on whether a target
        // is in view.
        double dot = to.field_1352 * look.field_1352 + to.field_1350 * look.field_1350;
        double lenLook = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
        double lenTo = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        // A target directly above or below, or a look straight up or down, has no horizontal
        // direction. It is then counted as inside the view.
        if (lenLook < 1.0E-4 || lenTo < 1.0E-4) return true;
        double cosTheta = dot / (lenLook * lenTo);
        double theta = Math.toDegrees(Math.acos(clamp(cosTheta, -1.0, 1.0)));
        return theta <= skill.fieldOfViewDegrees / 2.0;
    }

    private boolean hasLineOfSight(class_3222 self, class_1657 other) {
        return self.method_6057(other);
    }

    /**
     * Confidence a sighting is current, in [0,1]. currentlyVisible → 1.0; otherwise decays with the
     * skill's memory half-life. A bad bot's memory decays quickly, so it forgets and re-acquires.
     */
    public double confidence(Sighting s, long nowMs) {
        if (s.currentlyVisible) return 1.0;
        double ageMs = nowMs - s.lastSeenMs;
        // Example: with a half-life of 2000 ms, a sighting unseen for 4000 ms has confidence 0.25.
        return Math.pow(0.5, ageMs / skill.memoryHalfLifeMs);
    }

    public List<Sighting> visible() {
        List<Sighting> out = new ArrayList<>();
        for (Sighting s : memory) if (s.currentlyVisible) out.add(s);
        return out;
    }

    public List<Sighting> believed() {
        // This returns the live internal list, stale entries included. Changes made by callers
        // alter memory directly.
        return memory;
    }

    public Sighting nearestVisible(class_3222 self) {
        Sighting best = null;
        double bestDist = Double.MAX_VALUE;
        for (Sighting s : memory) {
            if (!s.currentlyVisible) continue;
            double d = self.method_19538().method_1022(s.target.method_19538());
            if (d < bestDist) { bestDist = d; best = s; }
        }
        return best;
    }

    /** Record a sighting directly, bypassing the perception checks. */
    public void forceSighting(class_3222 target, class_243 pos, long nowMs) {
        record(target, pos, nowMs);
    }

    public void forgetAll() {
        memory.clear();
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
