package com.callanix.bot.human;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The reaction-time buffer between a stimulus and action. A bot observes the world each tick but does
 * not <em>act</em> on it until the observation has aged by the sampled reaction delay.
 */
public final class ReactionQueue<T> {

    private record Pending<T>(T value, long readyAtMs) {}

    private final Deque<Pending<T>> pending = new ArrayDeque<>();
    private final SkillProfile skill;
    private final HumanRandom rng;
    private T latest;

    public ReactionQueue(SkillProfile skill, HumanRandom rng) {
        this.skill = skill;
        this.rng = rng;
    }

    /** Queue an observation; it becomes the acted-on {@link #poll} value after a sampled delay. */
    public void submit(T value, long nowMs) {
        submitUrgent(value, nowMs, 1.0);
    }

    /**
     * Queue an observation with a delay scaled for the situation. Safety-critical stimuli pass a
     * factor below 1 — the sampled reaction is <em>multiplied</em> by it, with a floor of 90ms.
     */
    public void submitUrgent(T value, long nowMs, double urgency) {
        double delay = rng.gaussianClamped(skill.reactionMeanMs, skill.reactionStdDevMs, 2.5) * urgency;
        // The floor is applied after the urgency scaling, so even urgency 0 still waits 90 ms.
        delay = Math.max(90.0, delay); // no one reacts in literal zero
        pending.addLast(new Pending<T>(value, nowMs + (long) delay));
    }

    /**
     * Release the most recent observation whose delay has elapsed; otherwise return whatever was
     * last released (the bot keeps acting on its slightly-stale picture rather than instantly
     * knowing something newer than its reaction time allows).
     */
    public T poll(long nowMs) {
        // Items are released in insertion order. A later submit with a shorter delay waits behind
        // earlier items whose delay is longer.
        while (!pending.isEmpty() && pending.peekFirst().readyAtMs() <= nowMs) {
            latest = pending.pollFirst().value();
        }
        // This returns null until the first item matures, and again after clear.
        return latest;
    }

    public void clear() {
        pending.clear();
        latest = null;
    }
}
