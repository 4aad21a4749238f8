package com.callanix.game;

/**
 * Match pacing: act boundaries and an urgency curve driven by elapsed time.
 */
public final class MatchClock {
    // Act start times in seconds. Act I runs until ACT_II_AT; from
    // BED_DESTRUCTION_AT the match is in sudden death.
    public static final double ACT_II_AT = 4 * 60.0;
    public static final double ACT_III_AT = 11 * 60.0;
    public static final double ACT_IV_AT = 19 * 60.0;
    public static final double BED_DESTRUCTION_AT = 28 * 60.0;
    /** Scheduled end of the match. */
    public static final double MATCH_END_AT = 36 * 60.0;

    /**
     * Enum order matches the thresholds checked in actAt.
     */
    public enum Act { I, II, III, IV, SUDDEN_DEATH }

    public static Act actAt(double elapsedSeconds) {
        // Checked from latest to earliest, so each boundary second belongs to the later act.
        if (elapsedSeconds >= BED_DESTRUCTION_AT) return Act.SUDDEN_DEATH;
        if (elapsedSeconds >= ACT_IV_AT) return Act.IV;
        if (elapsedSeconds >= ACT_III_AT) return Act.III;
        if (elapsedSeconds >= ACT_II_AT) return Act.II;
        return Act.I;
    }

    /**
     * 0 at the start, 1 at Bed Destruction.
     */
    public static double urgency(double elapsedSeconds) {
        // Linear and clamped: 840 s (14:00) gives 0.5; negative or past-28:00 times give 0 or 1.
        return Math.max(0.0, Math.min(1.0, elapsedSeconds / BED_DESTRUCTION_AT));
    }

    public static String format(double seconds) {
        int t = (int) seconds;
        // Truncates to whole seconds; 125.9 prints as 2:05. Minutes are not wrapped into hours.
        return String.format("%d:%02d", t / 60, t % 60);
    }

    private MatchClock() {
    }
}
