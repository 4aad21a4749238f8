package com.callanix.bot.brain;

/**
 * A snapshot of the tactical situation, computed from perception. Behaviour reads this instead of
 * re-querying the world.
 */
public record Situation(
        double combatOdds,            // the bot's fight estimate (> 0 favours us)
        double trueCombatOdds,        // the estimate without self-confidence
        double threatLevel,           // 0..1 how dangerous it is near us
        double stakes,                // 0..1 how much is at stake right now
        double pushValue,             // 0..1 how good pushing from here would be
        boolean canDisengage,         // false while we have to hold our ground
        boolean exposedFooting,       // our footing is exposed to enemies
        boolean canBuildAway,         // we can build our way out
        int nearbyAllies,
        int nearbyEnemies,
        double homeDistance) {

    /**
     * Should we stand and fight rather than run? Always when we cannot disengage; otherwise when the
     * odds clear {@link #fightThreshold}.
     */
    public boolean shouldFight() {
        // Being unable to disengage forces a fight whatever the odds are.
        if (!canDisengage) return true;
        return combatOdds >= fightThreshold();
    }

    /** The odds a fight must clear to be taken; it rises with the stakes. */
    public double fightThreshold() {
        // Zero stakes means even odds of -0.45 are fought; at full stakes 1.0 the bar rises to
        // +0.25.
        return -0.45 + 0.7 * stakes;
    }

    public boolean shouldDisengage() {
        // Low threat (0.3 or below) never triggers a retreat, even when the odds are bad.
        return canDisengage && !shouldFight() && threatLevel > 0.3;
    }

    /** Push when not overwhelmed, the push is worth it and the odds are not clearly against us. */
    public boolean shouldPush() {
        // The veto needs both high threat and negative odds. At threat 0.7 with odds +0.1 the push
        // still goes ahead if pushValue is over 0.45.
        if (threatLevel > 0.6 && combatOdds < 0) return false;
        return pushValue > 0.45 && combatOdds > -0.2;
    }

    /** How far the bot's own estimate differs from the true odds (positive = overconfident). */
    public double misjudgement() {
        // An estimate of +0.3 against a true -0.1 gives +0.4, meaning overconfident.
        return combatOdds - trueCombatOdds;
    }

    public String summary() {
        // The true odds are printed without a space so they read as, for example,
        // "+0.30(true-0.10)".
        return String.format("odds=%+.2f(true%+.2f) threat=%.2f stakes=%.2f push=%.2f allies=%d enemies=%d escape=%s exposed=%s",
                combatOdds, trueCombatOdds, threatLevel, stakes, pushValue, nearbyAllies, nearbyEnemies,
                canDisengage, exposedFooting);
    }
}
