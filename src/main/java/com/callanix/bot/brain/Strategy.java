package com.callanix.bot.brain;

/**
 * A plan a bot commits to for a while, instead of dithering every time the pick shifts by a hair.
 * Each strategy carries its own gather targets and gear preferences.
 */
public enum Strategy {

    /**
     * The columns are: wool wanted, better sword, armour, bow, farms mid, commitment seconds, and
     * max gather seconds.
     */
    FAST_RUSH("Fast rush",          40, false, false, false, false, 60, 20),
    GEAR_THEN_PUSH("Gear then push", 48, true,  true,  false, false, 120, 40),
    CONTROL_MID("Control mid",      32, true,  true,  true,  true, 180, 90),
    TURTLE_TECH("Turtle and tech",   56, true,  true,  true,  false, 300, 110),
    /**
     * A gather bound of 999 is far longer than the 45-second commitment, so gathering is
     * effectively never cut short by it.
     */
    DEFEND_HOME("Defend home",       16, false, false, false, false, 45, 999);

    public final String displayName;
    public final int woolWanted;
    public final boolean wantsBetterSword;
    public final boolean wantsArmour;
    public final boolean wantsBow;
    public final boolean farmsMid;
    public final double durationSeconds;    // how long this plan is expected to be worth committing to
    // Upper bound on how long to gather before pushing.
    public final double maxGatherSeconds;

    Strategy(String displayName, int woolWanted, boolean wantsBetterSword, boolean wantsArmour,
             boolean wantsBow, boolean farmsMid, double durationSeconds, double maxGatherSeconds) {
        this.displayName = displayName;
        this.woolWanted = woolWanted;
        this.wantsBetterSword = wantsBetterSword;
        this.wantsArmour = wantsArmour;
        this.wantsBow = wantsBow;
        this.farmsMid = farmsMid;
        this.durationSeconds = durationSeconds;
        this.maxGatherSeconds = maxGatherSeconds;
    }
}
