package com.callanix.bot.brain;

/**
 * A distinct long-term play style. The numeric fields are the default weightings for a bot of
 * this style.
 */
public enum Personality {

    /** All-in rush, little defence. */
    RUSHER("Rusher",
            /* aggression */ 1.00, /* defendBed */ 0.10, /* gearPriority */ 0.15,
            /* farm */ 0.25, /* selfPreserve */ 0.15, /* rushDelaySec */ 8),

    /** Strong bed defence and self-preservation, late rush. */
    TURTLE("Turtle",
            /* aggression */ 0.55, /* defendBed */ 0.90, /* gearPriority */ 0.55,
            /* farm */ 0.45, /* selfPreserve */ 0.80, /* rushDelaySec */ 70),

    /** Outfarm on resources, buy gear, then push. */
    ECONOMIST("Economist",
            /* aggression */ 0.75, /* defendBed */ 0.40, /* gearPriority */ 1.00,
            /* farm */ 0.70, /* selfPreserve */ 0.65, /* rushDelaySec */ 45),

    /** A mix of rush, defence and economy. */
    BALANCED("Balanced",
            /* aggression */ 0.85, /* defendBed */ 0.45, /* gearPriority */ 0.60,
            /* farm */ 0.50, /* selfPreserve */ 0.50, /* rushDelaySec */ 20);

    public final String displayName;
    public final double aggression;
    public final double defendBed;
    public final double gearPriority;
    /**
     * Set from the "farm" argument in each constant.
     */
    public final double resourceFarming;
    public final double selfPreservation;
    /** Seconds before this style starts rushing. */
    public final double rushDelaySeconds;

    /**
     * The weights run from 0 to 1 across every constant, while rushDelaySeconds is a plain number
     * of seconds.
     */
    Personality(String displayName, double aggression, double defendBed, double gearPriority,
                double resourceFarming, double selfPreservation, double rushDelaySeconds) {
        this.displayName = displayName;
        this.aggression = aggression;
        this.defendBed = defendBed;
        this.gearPriority = gearPriority;
        this.resourceFarming = resourceFarming;
        this.selfPreservation = selfPreservation;
        this.rushDelaySeconds = rushDelaySeconds;
    }
}
