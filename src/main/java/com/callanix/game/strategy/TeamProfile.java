/*
 * Builds strategy styles for teams from five presets, each fixing five axis values. roll and
 * fromDoctrine choose a preset, take its base values from of, and pass them through jitter, which
 * adds Gaussian noise with deviation 0.08 to each axis and clamps the result. roll prefers presets
 * missing from the caller's list, while fromDoctrine maps a doctrine straight onto one preset.
 * Profiles never change after construction; jitter returns a new one with the same preset.
 */
package com.callanix.game.strategy;

import com.callanix.bot.human.HumanRandom;
import com.callanix.game.TeamDoctrine;

import java.util.List;

/**
 * A strategy style. All axes 0..1. Each preset is jittered so two
 * same-preset teams still play differently.
 */
public final class TeamProfile {

    public enum Preset {
        AGGRESSIVE,
        DEFENSIVE,
        RANGED_CONTROL,
        OPPORTUNIST,
        BALANCED,
    }

    /** risk tolerance */
    public final double aggression;
    public final double caution;
    /** favor bows */
    public final double ranged;
    public final double opportunism;
    /** higher = banker */
    public final double economy;

    private TeamProfile(Preset p, double aggression, double caution, double ranged,
                        double opportunism, double economy) {
        this.preset = p;
        this.aggression = aggression;
        this.caution = caution;
        this.ranged = ranged;
        this.opportunism = opportunism;
        this.economy = economy;
    }

    public final Preset preset;

    public static TeamProfile of(Preset p) {
        return switch (p) {
            // Arguments run aggression, caution, ranged, opportunism, economy; each preset's
            // signature axis is set to 1.0.
            case AGGRESSIVE -> new TeamProfile(p, 1.0, 0.25, 0.4, 0.6, 0.35);
            case DEFENSIVE -> new TeamProfile(p, 0.4, 1.0, 0.6, 0.4, 0.8);
            case RANGED_CONTROL -> new TeamProfile(p, 0.6, 0.55, 1.0, 0.5, 0.7);
            case OPPORTUNIST -> new TeamProfile(p, 0.7, 0.5, 0.5, 1.0, 0.55);
            case BALANCED -> new TeamProfile(p, 0.65, 0.6, 0.6, 0.6, 0.6);
        };
    }

    /** Preset + jitter (keeps same-preset teams distinct). */
    public TeamProfile jitter(HumanRandom rng) {
        return new TeamProfile(preset,
                clamp(aggression + rng.gaussian(0, 0.08)),
                clamp(caution + rng.gaussian(0, 0.08)),
                clamp(ranged + rng.gaussian(0, 0.08)),
                clamp(opportunism + rng.gaussian(0, 0.08)),
                clamp(economy + rng.gaussian(0, 0.08)));
    }

    /**
     * Roll a style, trying to avoid presets already used; the last attempt
     * accepts a repeat.
     */
    public static TeamProfile roll(HumanRandom rng,
                                   List<Preset> alreadyUsed) {
        Preset[] all = Preset.values();
        for (int attempt = 0; attempt < 6; attempt++) {
            Preset p = all[rng.rangeInt(0, all.length)];
            // The sixth draw (attempt 5) is accepted even if already used, so a list holding all
            // five presets still yields a profile.
            if (!alreadyUsed.contains(p) || attempt == 5) {
                return TeamProfile.of(p).jitter(rng);
            }
        }
        return TeamProfile.of(Preset.BALANCED).jitter(rng);
    }

    /** Doctrine-to-style bridge: the doctrine picks the preset. */
    public static TeamProfile fromDoctrine(TeamDoctrine d,
                                           HumanRandom rng) {
        // This switch expression must name every doctrine constant, so a new doctrine will not
        // compile until it is mapped here.
        Preset p = switch (d) {
            case RUSH -> Preset.AGGRESSIVE;
            case TURTLE -> Preset.DEFENSIVE;
            case MID -> Preset.RANGED_CONTROL;
            case SIEGE -> Preset.OPPORTUNIST;
            case BALANCED -> Preset.BALANCED;
        };
        return TeamProfile.of(p).jitter(rng);
    }

    private static double clamp(double v) {
        // Floor 0.1 keeps every axis above zero: AGGRESSIVE caution 0.25 with noise -0.2 gives
        // 0.05, raised to 0.1.
        return Math.max(0.1, Math.min(1.0, v));
    }

    @Override
    public String toString() {
        return String.format("%s(agg=%.2f cau=%.2f rng=%.2f opp=%.2f eco=%.2f)",
                preset, aggression, caution, ranged, opportunism, economy);
    }
}
