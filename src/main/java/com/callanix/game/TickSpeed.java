package com.callanix.game;

/**
 * The single source of truth for how fast a tick plays.
 *
 * Mutable so it can be changed at runtime. It defaults to 50 (real time).
 */
public final class TickSpeed {
    /** Milliseconds between ticks. 50 = 20 TPS (real time). */
    public static volatile int millisPerTick = 50;

    private TickSpeed() {}
}
