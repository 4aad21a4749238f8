package com.callanix.game.strategy;

/**
 * How a squad approaches a target. Each approach has a side lean (-1 left /
 * +1 right), an elevation and a time cost. The route-memory scoring adds
 * learned penalties on top.
 */
public enum Approach {

    /** straight down the main road */
    FRONT(0, 0, 1.0),
    /** lean to the island's left flank */
    FLANK_L(-1, 0, 1.15),
    /** lean to the island's right flank */
    FLANK_R(+1, 0, 1.15),
    /** high route (height advantage) */
    HIGH(0, +1, 1.3),
    /** low route */
    LOW(0, -1, 1.25),
    /** detour out through the side */
    VIA_SIDE(0, 0, 1.4),
    /** detour through the centre */
    VIA_MID(0, 0, 1.5);

    /**
     * Only the sign and zero-ness of side are tested; its magnitude is never read.
     */
    public final double side;
    public final int elevation;
    /** time multiplier vs FRONT */
    public final double timeCost;

    Approach(double side, int elevation, double timeCost) {
        this.side = side;
        this.elevation = elevation;
        this.timeCost = timeCost;
    }

    /**
     * Any nonzero side counts as a flank, so only FLANK_L and FLANK_R qualify; VIA_SIDE has side 0
     * and is scored as a detour instead.
     */
    public boolean isFlank() {
        return side != 0;
    }
}
