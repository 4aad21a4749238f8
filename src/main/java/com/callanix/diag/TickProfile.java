package com.callanix.diag;

import com.callanix.bot.motor.Navigator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-tick timing breakdown for the AI loop, plus running worst/mean
 * aggregates so single spikes stay visible.
 */
public final class TickProfile {
    // Per-tick totals; reset at the end of each tick.
    private static long gameNanos;   // game-side time
    /**
     * All per-tick totals are static, so every caller adds to one shared profile.
     */
    private static long botsNanos;   // all bot time summed
    private static String slowestBot = "-";
    private static long slowestBotNanos;

    // Running aggregates, cleared by reset().
    private static int ticks;
    private static double worstMs;
    private static int slowTicks;
    private static double sumMs;

    public static void addGame(long nanos) { gameNanos += nanos; }

    // Named sub-phase timings, summed per tick across all calls.
    private static final LinkedHashMap<String, Long> phases = new LinkedHashMap<>();

    public static void addPhase(String name, long nanos) {
        phases.merge(name, nanos, Long::sum);
    }

    private static String phaseSummary() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Long> e : phases.entrySet()) {
            // Entries under 1,000,000 ns are left out of the text but still count in the tick
            // total.
            if (e.getValue() < 1_000_000L) continue; // hide sub-ms entries to keep the event lines tight
            sb.append(e.getKey()).append('=').append(String.format("%.1f", e.getValue() / 1_000_000.0)).append("ms ");
        }
        return sb.toString().trim();
    }

    public static void addBot(String name, long nanos) {
        botsNanos += nanos;
        if (nanos > slowestBotNanos) {
            slowestBotNanos = nanos;
            slowestBot = name;
        }
    }

    /** Total AI time per tick, in ms, above which a tick counts as slow. */
    public static final double SLOW_MS = 100.0;

    /**
     * Close out the current tick: roll gameNanos + botsNanos into the running
     * aggregates and, when the total crosses {@link #SLOW_MS}, log a SLOWTICK
     * event to the match log if one is recording.
     */
    public static void endTick() {
        // Only game and bot time count; phase times appear in the text and are not added again.
        // Example: 30 ms game plus 80 ms bots is 110 ms, which is slow.
        double total = (gameNanos + botsNanos) / 1_000_000.0;
        ticks++;
        sumMs += total;
        if (total > worstMs) worstMs = total;
        if (total > SLOW_MS) {
            slowTicks++;
            if (MatchLog.isRecording()) {
                // Slow ticks are counted even when nothing is recording; the event line only goes
                // out when a log is open.
                MatchLog.get().event("SLOWTICK",
                    String.format("ai=%.1fms game=%.1fms bots=%.1fms slowestBot=%s(%.1fms) searches=%d longestSearch=%.1fms phases[%s]",
                        total, gameNanos / 1_000_000.0, botsNanos / 1_000_000.0,
                        slowestBot, slowestBotNanos / 1_000_000.0,
                        Navigator.searchesRunThisTick(),
                        Navigator.longestSearchMs(),
                        phaseSummary()));
            }
        }
        // Per-tick state is cleared even for a fast tick, so nothing carries into the next tick.
        phases.clear();
        // Reset per-tick accumulators for the next tick.
        gameNanos = 0;
        botsNanos = 0;
        slowestBot = "-";
        slowestBotNanos = 0;
    }

    /** Clear the running worst/mean aggregates. */
    public static void reset() {
        // Per-tick totals are not cleared here; they keep accumulating until the next endTick.
        ticks = 0;
        worstMs = 0;
        slowTicks = 0;
        sumMs = 0;
    }

    /** One-line summary of the running aggregates. */
    public static String summary() {
        // Before any tick the mean shows 0 and the division is skipped.
        return String.format("AI time: mean %.2f ms, worst %.1f ms, %d ticks over %.0f ms, %d ticks",
            ticks == 0 ? 0 : sumMs / ticks, worstMs, slowTicks, SLOW_MS, ticks);
    }

    /** Worst tick since the last reset, in ms. */
    public static double worstMs() { return worstMs; }

    private TickProfile() {}
}
