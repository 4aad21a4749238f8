package com.callanix.bot.human;

/**
 * Maps the single skill value (0.0 = Bad, 1.0 = Strong) onto continuous parameters that every
 * human-constraint subsystem reads. All behaviour differences between rating tiers are derived
 * here, so tuning a tier means editing one table rather than hunting through the brain.
 *
 * <p>Tiers are surfaced as labels, but the model is continuous.
 */
public final class SkillProfile {

    /** Raw rating, clamped to [0,1]. */
    public final double skill;

    // ---- reaction ----
    /** Mean reaction delay in ms (perception → response). */
    public final double reactionMeanMs;
    public final double reactionStdDevMs;

    // ---- aim ----
    /** Std-dev of the angular error the aimer carries between re-aim windows, in degrees. */
    public final double aimErrorDegrees;
    /** How stiff the aim spring is: higher = snappier convergence on target. */
    public final double aimStiffness;
    /** Damping ratio: <1 overshoots then settles (human); ~1 critically damped; >1 sluggish. */
    public final double aimDamping;
    /** Max degrees/second the view can turn (hard ceiling on aim speed). */
    public final double maxTurnSpeedDegPerSec;

    // ---- click cadence ----
    public final double clicksPerSecond;
    /** Gaussian jitter on click spacing, as a fraction of the base interval. */
    public final double clickJitter;

    // ---- bow ----
    /** Aim error while aiming steadily with a bow; higher skill = less error. */
    public final double bowErrorDegrees;
    public final double bowGateFactor;
    public final double bowLeadError;
    public final double bowDropError;
    public final double bowSettleTicks;

    // ---- engagement ----
    public final double spamRange;
    public final double sightRange;
    public final double harassRange;
    public final double harassRangeExposed;
    /** Chance to misjudge a fight. */
    public final double misjudgeFightChance;
    /** Probability of a bridging mistake. */
    public final double bridgeErrorChance;
    /** Probability of forgetting a chore after starting it. */
    public final double forgetChoreChance;

    // ---- perception ----
    /** Half-life of an unseen-but-known enemy's memory, in ms. */
    public final double memoryHalfLifeMs;
    public final double fieldOfViewDegrees;
    /** Blocks within which a bot hears movement through any wall or blind spot. */
    public final double hearingRange;

    public SkillProfile(double skill) {
        // Out-of-range ratings are clamped, so every lerp below stays between its two endpoints.
        this.skill = clamp01(skill);

        double s = this.skill;
        // reaction: bad ~330ms, strong ~140ms
        this.reactionMeanMs = lerp(330, 140, s);
        this.reactionStdDevMs = lerp(90, 35, s);

        // aiming: bad drifts ±9°, strong ±1.4°
        this.aimErrorDegrees = lerp(9.0, 1.4, s);
        this.aimStiffness = lerp(6, 17, s);
        this.aimDamping = lerp(0.55, 0.9, s);
        this.maxTurnSpeedDegPerSec = lerp(220, 620, s);

        // clicks: bad ~4/s, strong ~11/s
        this.clicksPerSecond = lerp(4.2, 11.0, s);
        this.clickJitter = lerp(0.30, 0.10, s);

        // bow: bad tracking is loose, strong is tight
        this.bowErrorDegrees = lerp(4.0, 0.8, s);
        this.bowGateFactor = lerp(5.0, 1.6, s);
        this.bowLeadError = lerp(0.45, 0.10, s);
        this.bowDropError = lerp(0.20, 0.03, s);
        // With 0 settle ticks at skill 0 and 6 at skill 1, stronger bots hold longer before
        // releasing the bow.
        this.bowSettleTicks = lerp(0, 6, s);

        // engagement discipline
        this.spamRange = lerp(12, 20, s);
        this.sightRange = lerp(44, 60, s);
        this.harassRange = lerp(30, 46, s);
        this.harassRangeExposed = lerp(34, 58, s);
        this.misjudgeFightChance = lerp(0.45, 0.07, s);
        this.bridgeErrorChance = lerp(0.10, 0.006, s);
        this.forgetChoreChance = lerp(0.35, 0.04, s);

        // perception: memory half-life ~1.8s bad to ~5.2s strong; FOV widens with skill
        this.memoryHalfLifeMs = lerp(1800, 5200, s);
        // A 180° view at skill 1 covers the whole forward half-plane. Targets behind the bot still
        // need hearing or a standstill to be seen.
        this.fieldOfViewDegrees = lerp(140, 180, s);
        this.hearingRange = lerp(6.0, 11.0, s);
    }

    /** Human-readable tier for HUDs/explanations. */
    public String tierName() {
        // Each tier covers a half-open band of width 0.2. Exactly 0.8 reads as Strong.
        if (skill < 0.2) return "Bad";
        if (skill < 0.4) return "Below Average";
        if (skill < 0.6) return "Average";
        if (skill < 0.8) return "Good";
        return "Strong";
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
