package com.callanix.game;

import com.callanix.bot.brain.Campaign;

/**
 * The house style a team suggests its campaigners play: it reshapes the
 * campaigns the team's bots were rolled.
 */
public enum TeamDoctrine {

    /** No opinion. The roll decides. */
    BALANCED("balanced"),

    /** Hit fast and early. */
    RUSH("rush"),

    /** Hold mid with one bot, fortify and snipe with the rest. */
    TURTLE("turtle"),

    /** Own the centre. */
    MID("mid"),

    /** Methodical: siege the enemy bed. */
    SIEGE("siege");

    /** The doctrine the player team plays under. */
    public static final TeamDoctrine PLAYER_TEAM = BALANCED;

    /** Skill multiplier for the player team. */
    public static final double PLAYER_TEAM_SKILL_BONUS = 1.0;

    public final String key;

    TeamDoctrine(String key) { this.key = key; }

    public static TeamDoctrine byKey(String raw) {
        for (TeamDoctrine d : values()) {
            // Matches either the lower-case key or the constant name, ignoring case. Returns null
            // for unknown input, including null.
            if (d.key.equalsIgnoreCase(raw) || d.name().equalsIgnoreCase(raw)) return d;
        }
        return null;
    }

    /** How the doctrine reshapes the campaign a bot was ROLLED.
     *
     *  index is the bot's position within the team; teamSize guards the
     *  MID_LOCK and SIEGE_ENGINEER exceptions. */
    public Campaign.Type shape(Campaign.Type rolled, int index, int teamSize) {
        // The switch covers every constant, so adding a doctrine without a case fails to compile.
        return switch (this) {
            case BALANCED -> rolled;
            // Every bot becomes a rusher, except a team of three or more
            // keeps its first bot on the middle.
            case RUSH -> index == 0 && teamSize >= 3
                ? Campaign.Type.MID_LOCK : Campaign.Type.RUSH_BLITZ;
            // First bot holds mid; the rest fortify and snipe.
            case TURTLE -> index == 0
                ? Campaign.Type.MID_LOCK : Campaign.Type.FORT_AND_SNIPE;
            // Everyone holds mid, except bots from the third on in a team of
            // four or more, which siege.
            case MID -> index >= 2 && teamSize >= 4
                ? Campaign.Type.SIEGE_ENGINEER : Campaign.Type.MID_LOCK;
            // Everyone sieges, except a team of three or more keeps its
            // first bot on the middle.
            case SIEGE -> index == 0 && teamSize >= 3
                ? Campaign.Type.MID_LOCK : Campaign.Type.SIEGE_ENGINEER;
        };
    }
}
