package com.callanix.bot.human;

import java.util.Random;

/**
 * Seeded randomness for <em>human-scale noise</em>: gaussian error, jitter, and probabilistic
 * mistakes. Keeping the noise source isolated means a single seed reproduces the same quirks.
 */
public final class HumanRandom {

    private final Random rng;

    public HumanRandom(long seed) {
        this.rng = new Random(seed);
    }

    /** Gaussian sample with the given mean and standard deviation (same units as the inputs). */
    public double gaussian(double mean, double stdDev) {
        // Scaling a standard normal by stdDev shifts and widens it without changing its shape. A
        // stdDev of 0 always returns the mean.
        return mean + rng.nextGaussian() * stdDev;
    }

    /** Like {@link #gaussian} but clamped to ±{@code maxSigma} standard deviations. */
    public double gaussianClamped(double mean, double stdDev, double maxSigma) {
        double z = rng.nextGaussian();
        // Clamping z piles the probability mass onto the bounds rather than redrawing, so exactly
        // ±maxSigma comes out a little more often.
        if (z > maxSigma) z = maxSigma;
        if (z < -maxSigma) z = -maxSigma;
        return mean + z * stdDev;
    }

    /**
     * Two-lobe gaussian for aiming: usually tight (std {@code stdDev}), but occasionally — with
     * probability {@code wildChance} — much wider (std {@code stdDev * wildMultiplier}). This models
     * a jerky re-aim that lands way off once in a while; real tracking error has a heavy tail.
     */
    public double gaussianWithTail(double mean, double stdDev, double wildChance, double wildMultiplier) {
        boolean wild = rng.nextDouble() < wildChance;
        double sd = wild ? stdDev * wildMultiplier : stdDev;
        // A second draw is always taken, so each call consumes two values from the generator
        // whichever lobe is chosen.
        return mean + rng.nextGaussian() * sd;
    }

    /** True with the given probability (0..1). */
    public boolean chance(double probability) {
        return rng.nextDouble() < probability;
    }

    public double range(double min, double max) {
        return min + rng.nextDouble() * (max - min);
    }

    public int rangeInt(int minInclusive, int maxExclusive) {
        // An empty or inverted range is widened to one value, so this returns minInclusive instead
        // of throwing.
        return minInclusive + rng.nextInt(Math.max(1, maxExclusive - minInclusive));
    }

    /** Pick one element uniformly. */
    public <T> T pick(T[] options) {
        // An empty array throws, because nextInt(0) is illegal.
        return options[rng.nextInt(options.length)];
    }

    /** The underlying generator, for callers that need something this class doesn't wrap. */
    public Random raw() {
        return rng;
    }
}
