package com.callanix.bot.motor;

import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.SkillProfile;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * The bow: draw/release FSM and a ballistic aim solver.
 * <p>
 * <b>Distance decides the shot style:</b>
 * <ul>
 *   <li><b>Close</b> ({@code range <= spamRange}): a quick draw of 6..16 ticks with jitter,
 *       lengthened (up to 20) when it would not carry the range.</li>
 *   <li><b>Far</b> ({@code range > spamRange}): the full 20-tick draw plus a settle pause (+0..8).</li>
 * </ul>
 * Aim leads the target's horizontal motion and compensates arrow drop, with per-shot lead and drop
 * errors from the skill profile.
 */
public final class BowController {
    private static final double ARROW_SPEED = 3.0;
    private static final double DRAG = 0.99;
    private static final double GRAVITY = 0.05; // per-tick arrow gravity
    private static final int FULL_DRAW_TICKS = 20;
    /** Closest range at which the bot uses the bow. */
    public static final double MIN_RANGE = 4.5;
    /** Farthest range at which the bot uses the bow. */
    public static final double MAX_RANGE = 69.0;

    private final class_3222 entity;
    private final SkillProfile skill;
    private final HumanRandom rng;

    private boolean drawing;
    private int drawTicks;
    private double cooldown;
    private int plannedDraw;     // per-shot draw duration in ticks
    private double epsLead = 1.0;
    private double epsDrop = 1.0;

    public BowController(class_3222 entity, SkillProfile skill, HumanRandom rng) {
        this.entity = entity;
        this.skill = skill;
        this.rng = rng;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public double cooldown() {
        return cooldown;
    }

    public int plannedDraw() {
        return plannedDraw;
    }

    /** How many ticks the current/last shot has been held. */
    public int lastDrawTicks() { return drawTicks; }

    public void tickCooldown(double dt) {
        if (cooldown > 0.0) cooldown -= dt;
    }

    public boolean hasBow() {
        return findBowSlot(false) >= 0 && hasArrow();
    }

    private boolean hasArrow() {
        class_1661 inv = entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_7909() == class_1802.field_8107) return true;
        }
        return false;
    }

    /**
     * Equip a bow before drawing: hotbar slot 0..8, or silently swap from the backpack. With
     * {@code swap} false (a query), the backpack bow stays where it is.
     */
    private int findBowSlot(boolean swap) {
        class_1661 inv = entity.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_7909() == class_1802.field_8102) return i;
        }
        // no swapping from the backpack while an item is in use
        if (entity.method_6115()) return -1;
        for (int i = 9; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_7909() != class_1802.field_8102) continue;
            if (!swap) return i;
            // swap the bow into the active hotbar slot so the draw animation shows
            class_1799 bow = inv.method_5438(i).method_7972();
            class_1799 displaced = inv.method_5438(inv.field_7545).method_7972();
            inv.method_5447(inv.field_7545, bow);
            inv.method_5447(i, displaced);
            return inv.field_7545;
        }
        return -1;
    }

    /** True inside the bow's useful band, off cooldown, with a bow and arrows. */
    public boolean wantsToShoot(double distance) {
        return cooldown <= 0.0 && hasBow() && distance >= MIN_RANGE && distance <= MAX_RANGE;
    }

    /** Bow power (0..1) after the quadratic draw curve. */
    public static double power(int ticks) {
        // Draw curve: 10 ticks gives (0.25+1)/3, about 0.42; 20 ticks or more is capped at 1.0.
        double f = ticks / 20.0;
        f = (f * f + f * 2.0) / 3.0;
        return Math.min(1.0, f);
    }

    /**
     * Aim tolerance in degrees: the angular half-width of a 0.3-block target at this range,
     * scaled by the skill's gate factor and clamped to 0.5..6.
     */
    public double releaseTolerance(double range) {
        // At 10 blocks the half-width is about 1.7 degrees before scaling; ranges under 1 block
        // count as 1.
        double halfWidth = Math.toDegrees(Math.atan(0.3 / Math.max(1.0, range)));
        return Math.max(0.5, Math.min(6.0, halfWidth * skill.bowGateFactor));
    }

    /** Plan this shot's draw duration to fit the range: close 6..20 ticks, far 20..28. */
    private void planShot(double distance) {
        if (distance <= skill.spamRange) {
            // Mean draw is 6 + half the distance, so 8 blocks gives about 10 ticks before clamping
            // to 6..16.
            plannedDraw = (int) Math.round(6.0 + 0.5 * distance + rng.gaussian(0.0, 2.0));
            plannedDraw = Math.max(6, Math.min(16, plannedDraw));
            // a draw too weak to carry the range gets six more ticks
            if (distance > 25.0 * power(plannedDraw)) plannedDraw = Math.min(FULL_DRAW_TICKS, plannedDraw + 6);
        } else {
            int settle = (int) Math.round(skill.bowSettleTicks + rng.gaussian(0.0, 1.0));
            // Far shots always use at least the full 20-tick draw, plus a settle of 0..8 ticks,
            // for 20..28 in total.
            plannedDraw = FULL_DRAW_TICKS + Math.max(0, Math.min(8, settle)); // full draw + settle pause
        }
        // less skilled archers tend to aim short
        double dropBias = 0.15 * (1.0 - skill.skill);
        epsLead = 1.0 + rng.gaussian(0.0, skill.bowLeadError);
        epsDrop = (1.0 - dropBias) + rng.gaussian(0.0, skill.bowDropError);
    }

    /** Ticks of flight for a drag-law arrow to cover {@code d} horizontally (invert d(t) analytically). */
    private static double flightTicks(double d, double v0) {
        // Horizontal travel follows d = v0(1-0.99^t)/0.01, so t = log(1-b)/log(0.99); b is capped
        // at 0.95 so the log stays finite at long range.
        double b = (1.0 - DRAG) * d / v0; // = 0.01 * d / v0
        if (b >= 0.95) b = 0.95;
        return Math.log(1.0 - b) / Math.log(DRAG);
    }

    /** Total drop (blocks, positive) of a drag-law arrow fired level, after t ticks (stepped per tick). */
    private static double dropAfter(double t) {
        double vy = 0.0;
        double y = 0.0;
        int whole = (int) Math.floor(t);
        for (int k = 0; k < whole; k++) {
            // Drag is applied before gravity in each step, the same order heightAt uses.
            vy = vy * DRAG - GRAVITY;
            y += vy;
        }
        double frac = t - whole;
        if (frac > 0.0) {
            double vyEnd = vy * DRAG - GRAVITY;
            // A fractional tick adds that fraction of the next step's vertical velocity.
            y += vyEnd * frac;
        }
        return -y;
    }

    /**
     * Ballistic aim point for a drag-law arrow fired from the bot's eyes at {@code target} (leads
     * horizontal motion, corrects vertical drop), using the power of the planned or current draw,
     * whichever is longer.
     */
    public class_243 aimPoint(class_3222 target) {
        class_243 targetPos = target.method_19538().method_1031(0.0, target.method_17682() * 0.6, 0.0);
        class_243 eye = entity.method_33571();
        // While drawing, the longer of the plan and the actual hold sets the power; at least 1
        // tick is used so power is never zero.
        int draw = drawing ? Math.max(plannedDraw, drawTicks) : Math.max(plannedDraw, 1);
        double v0 = ARROW_SPEED * power(Math.max(1, draw));

        class_243 vel = target.method_18798();
        class_243 velXZ = new class_243(vel.field_1352, 0.0, vel.field_1350);

        // first pass: flight time to the target where it stands now
        double dx = targetPos.field_1352 - eye.field_1352;
        double dz = targetPos.field_1350 - eye.field_1350;
        double dmag = Math.sqrt(dx * dx + dz * dz);
        double t = flightTicks(Math.max(1.0, dmag), v0);
        class_243 lead = velXZ.method_1021(t * epsLead);
        // second pass: flight time to the led point
        class_243 led = targetPos.method_1019(lead);
        double ldx = led.field_1352 - eye.field_1352;
        double ldz = led.field_1350 - eye.field_1350;
        double ledDist = Math.sqrt(ldx * ldx + ldz * ldz);
        t = flightTicks(Math.max(1.0, ledDist), v0);
        lead = velXZ.method_1021(t * epsLead);
        // aim above by the drop, then correct by the simulated height at that pitch
        double dy = led.field_1351 - eye.field_1351;
        double aimY = dy + dropAfter(t);
        double pitch = Math.atan2(aimY, Math.max(1.0, ledDist));
        // Adds the error between the simulated height at this pitch and the needed rise,
        // correcting the level-shot drop estimate.
        aimY += dy - heightAt(v0, pitch, Math.max(1.0, ledDist));
        double drop = aimY - dy;
        // Only the drop term is scaled by epsDrop; the lead has already been scaled by epsLead.
        return targetPos.method_1019(lead).method_1031(0.0, drop * epsDrop, 0.0);
    }

    /**
     * Height of a drag-law arrow fired at {@code pitch} once it has travelled {@code flat} blocks
     * horizontally, simulated per tick for at most 300 ticks.
     */
    private static double heightAt(double v0, double pitch, double flat) {
        double vx = v0 * Math.cos(pitch);
        double vy = v0 * Math.sin(pitch);
        double x = 0.0;
        double y = 0.0;
        for (int i = 0; i < 300; i++) {
            double nx = x + vx;
            double ny = y + vy;
            // Interpolates linearly inside the step that crosses the horizontal distance; the 1e-9
            // guards against division by zero.
            if (nx >= flat) return y + (ny - y) * ((flat - x) / Math.max(1e-9, nx - x));
            x = nx;
            y = ny;
            vx *= DRAG;
            vy = vy * DRAG - GRAVITY;
        }
        return y;
    }

    /**
     * Advance the draw by one tick, arming a new draw when idle. Returns true on the tick the
     * arrow is released.
     */
    public boolean tickDraw(boolean onTarget, double distance) {
        int slot = findBowSlot(true);
        if (slot < 0) {
            cancel();
            return false;
        }
        // Arming takes a whole tick and never releases, so counting the draw starts on the next
        // call.
        if (!drawing) {
            entity.method_31548().field_7545 = slot;
            entity.method_6019(class_1268.field_5808);
            drawing = true;
            drawTicks = 0;
            planShot(distance); // draw length and lead/drop error, set once at arm
            return false;
        }
        drawTicks++;
        // release once the planned draw is reached and the bot is on target
        if (drawTicks >= plannedDraw && onTarget) {
            release(distance);
            return true;
        }
        // give up a charge held 30 ticks past the plan
        if (drawTicks > plannedDraw + 30) cancel();
        return false;
    }

    private void release(double distance) {
        class_1799 bow = entity.method_6030();
        if (!bow.method_7960() && bow.method_7909() == class_1802.field_8102) {
            // The use time passed is the bow's maximum use time minus the ticks held, the form the
            // bow's release handler expects.
            bow.method_7909().method_7840(bow, entity.method_37908(), entity, bow.method_7935() - drawTicks);
        }
        entity.method_6021();
        drawing = false;
        // short recovery before the next draw, quicker with skill
        double c = 0.2 - 0.08 * skill.skill;
        // Skill 0 gives a mean of 0.2 s and skill 1 gives 0.12 s, with a floor of 0.1 s.
        cooldown = Math.max(0.1, rng.gaussian(c, 0.06));
    }

    public void cancel() {
        if (drawing) entity.method_6021();
        drawing = false;
        drawTicks = 0;
    }
}
