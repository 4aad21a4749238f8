package com.callanix.bot.brain;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * What one bot remembers about the match: the enemy beds it has seen, its recent deaths and
 * what caused them, and the arrows that have hit it.
 */
public final class BotMemory {

    public enum DeathCause { MELEE, ARROW, VOID, OTHER }

    /** One death: what caused it, which team was near, and when. */
    public record Death(DeathCause cause, String nearTeam, double atSeconds) {}

    /** What we last saw at a bed: how many blocks walled it in, and when. */
    public static final class BedSight {
        public int walledBlocks;
        public double seenAtSeconds;
        BedSight(int walledBlocks, double seenAtSeconds) {
            this.walledBlocks = walledBlocks; this.seenAtSeconds = seenAtSeconds;
        }
    }

    private final Map<String, BedSight> bedsSeen = new HashMap<>();
    private final Deque<Death> deaths = new ArrayDeque<>();
    private static final int DEATHS_REMEMBERED = 6;

    /** Times the bot has been struck by an arrow; hits older than 45 seconds are dropped. */
    private final Deque<Double> arrowHits = new ArrayDeque<>();

    /** Seconds since the match began, advanced by {@link #tick}. */
    private double clock;

    public void tick(double dt) {
        clock += dt;
        while (!arrowHits.isEmpty() && clock - arrowHits.peekFirst() > 45) arrowHits.removeFirst();
    }

    public double clock() { return clock; }

    // ---------------------------------------------------------------- recording

    public void noteBedSeen(String teamName, int walledBlocks) {
        BedSight s = bedsSeen.get(teamName);
        // One entry per team; a later sighting overwrites the wall count and the time, so only the
        // latest view is kept.
        if (s == null) bedsSeen.put(teamName, new BedSight(walledBlocks, clock));
        else { s.walledBlocks = walledBlocks; s.seenAtSeconds = clock; }
    }

    public void noteDeath(DeathCause cause, String nearTeam) {
        deaths.addLast(new Death(cause, nearTeam, clock));
        while (deaths.size() > DEATHS_REMEMBERED) deaths.removeFirst();
    }

    public void noteArrowHit() { arrowHits.addLast(clock); }

    // ---------------------------------------------------------------- reading

    public BedSight bedSight(String teamName) { return bedsSeen.get(teamName); }

    /** Worth raiding: we have seen it, recently, and it was not walled up. */
    public boolean rememberedOpen(String teamName, double maxAgeSeconds) {
        BedSight s = bedsSeen.get(teamName);
        // Beds seen with three to seven walled blocks count as neither open nor walled.
        return s != null && clock - s.seenAtSeconds <= maxAgeSeconds && s.walledBlocks <= 2;
    }

    /** We remember it being walled up, recently. */
    public boolean rememberedWalled(String teamName, double maxAgeSeconds) {
        BedSight s = bedsSeen.get(teamName);
        return s != null && clock - s.seenAtSeconds <= maxAgeSeconds && s.walledBlocks >= 8;
    }

    /** Deaths inside a window. */
    public int deathsWithin(double windowSeconds) {
        int n = 0;
        for (Death d : deaths) if (clock - d.atSeconds() <= windowSeconds) n++;
        return n;
    }

    public int deathsWithin(double windowSeconds, DeathCause cause) {
        int n = 0;
        for (Death d : deaths)
            if (clock - d.atSeconds() <= windowSeconds && d.cause() == cause) n++;
        return n;
    }

    /** Deaths that happened close to one team. */
    public int deathsNear(String teamName, double windowSeconds) {
        int n = 0;
        for (Death d : deaths)
            if (clock - d.atSeconds() <= windowSeconds && teamName.equals(d.nearTeam())) n++;
        return n;
    }

    public int arrowHitsWithin(double windowSeconds) {
        int n = 0;
        // The 45-second pruning in tick caps this, so a window wider than 45 still counts only
        // hits from the last 45 seconds.
        for (double at : arrowHits) if (clock - at <= windowSeconds) n++;
        return n;
    }

    /** A new match: everything you thought you knew is about the last one. */
    public void clearOnMatchStart() {
        bedsSeen.clear();
        deaths.clear();
        arrowHits.clear();
        // Resetting the clock with the lists already empty stops old timestamps from looking like
        // they lie in the future.
        clock = 0;
    }
}
