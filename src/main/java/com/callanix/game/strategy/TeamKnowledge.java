package com.callanix.game.strategy;

import com.callanix.bot.Bot;
import com.callanix.bot.human.Perception;
import com.callanix.game.Arena;
import com.callanix.game.BedWarsGame;
import com.callanix.game.GameManager;
import com.callanix.game.Team;
import com.callanix.game.TeamIntel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Everything one team knows about the match: pooled sightings from all
 * members, per-team estimates, route memory and mid-hold tracking.
 *
 * One instance per team.
 */
public final class TeamKnowledge {

    private final Team team;
    private final TeamIntel intel = new TeamIntel();
    private final Map<String, EnemyEstimate> enemies = new LinkedHashMap<>();
    private final RouteMemory routes = new RouteMemory();
    private double clock;

    /** last bow sighting per player name → time (for decay) */
    private final Map<String, Double> bowSeenAt = new HashMap<>();
    /** capped mid-presence tracking */
    private double centreHold;
    private double centreHoldPeak;

    public TeamKnowledge(Team team) {
        this.team = team;
    }

    public TeamIntel intel() {
        return intel;
    }

    public RouteMemory routes() {
        return routes;
    }

    public double clock() {
        return clock;
    }

    public double centreHold() {
        return centreHold;
    }

    public double centreHoldPeak() {
        return centreHoldPeak;
    }

    public EnemyEstimate enemy(String teamName) {
        return enemies.computeIfAbsent(teamName, EnemyEstimate::new);
    }

    public Iterable<EnemyEstimate> enemies() {
        return enemies.values();
    }

    /** Advance the clock and decay all pressure beliefs. */
    public void tick(double dtSeconds) {
        clock += dtSeconds;
        intel.tick(dtSeconds);
        for (EnemyEstimate e : enemies.values()) {
            e.decay(dtSeconds);
        }
    }

    /** Pool one sighting. */
    public void observe(Bot observer, Perception.Sighting s,
                        BedWarsGame game, double spread) {
        class_3222 seen = s.target;
        String name = seen.method_5477().getString();
        GameManager gm = GameManager.get();
        String theirTeam = gm.teamNameOf(name);
        // Players with no known team and our own teammates are never counted as enemies.
        if (theirTeam == null || theirTeam.equals(team.name)) {
            return; // ally or unknown
        }
        // team knowledge: position share
        intel.report(name, seen.method_19538(), spread);
        EnemyEstimate est = enemy(theirTeam);
        est.lastSeenAt = clock;
        est.lastSeenPos = seen.method_19538();
        // visible gear
        double gear = EnemyEstimate.visibleGear(seen);
        // Exponential smoothing: each sighting moves gear 15% toward the observed value, so one
        // glimpse of diamond does not jump the estimate.
        est.gearScore = est.gearScore * 0.85 + gear * 0.15;
        // bow sighting: held in hand or being used
        if (seen.method_6047().method_7909() == class_1802.field_8102
                || (seen.method_6115()
                && seen.method_6030().method_7909() == class_1802.field_8102)) {
            Double last = bowSeenAt.get(name);
            // Same player seen with a bow again within 120s is not recounted; the count is capped
            // at 4.
            if (last == null || clock - last > 120) {
                est.bowsSeen = Math.min(4, est.bowsSeen + 1);
            }
            bowSeenAt.put(name, clock);
            est.lastBowPos = seen.method_19538();
            est.lastBowSeenAt = clock;
        }
        // presence in the centre, or on our island
        Arena arena = game.arena;
        // Centre radius never drops below 12 even if the arena scale is small.
        double centreRadius = Math.max(12.0, 12.0 * Arena.scale);
        if (seen.method_24515().method_19771(arena.centre, centreRadius)) {
            // Every sighting adds 0.5, so the same enemy seen repeatedly keeps raising presence;
            // decay in tick() counters this.
            est.midPresence += 0.5;
        }
        if (team.islandCentre != null
                && seen.method_24515().method_19771(team.islandCentre, Math.max(20.0, team.homeRadius * 1.3))) {
            est.pressureOnUs += 0.5;
        }
        // what they're fighting (diversion signal): a player of a third team
        if (seen.method_6052() instanceof class_3222 victim) {
            String vt = gm.teamNameOf(victim.method_5477().getString());
            // Only fights against a third team count as a diversion; fights with us or among
            // themselves are ignored.
            if (vt != null && !vt.equals(team.name) && !vt.equals(theirTeam)) {
                est.seenFighting = vt;
                est.seenFightingAt = clock;
            }
        }
    }

    /** Record an observed shell fill count for an enemy team. */
    public void observeShell(String enemyTeam, int filled) {
        EnemyEstimate est = enemy(enemyTeam);
        est.shellFill = filled;
        est.shellSeenAt = clock;
    }

    /** Prune bow sightings not corroborated in a while. */
    public void forgetStaleBows() {
        // Collected first and removed after, because removing during entrySet iteration would
        // throw.
        Set<String> stale = new HashSet<>();
        for (Map.Entry<String, Double> e : bowSeenAt.entrySet()) {
            if (clock - e.getValue() > 150) {
                stale.add(e.getKey());
            }
        }
        for (String n : stale) {
            bowSeenAt.remove(n);
        }
        // drop decayed bow beliefs too
        for (EnemyEstimate est : enemies.values()) {
            // 150s is longer than the 120s recount window, so a team's bow count resets only after
            // sightings stop entirely.
            if (clock - est.lastBowSeenAt > 150) {
                est.bowsSeen = 0;
            }
        }
    }

    /** An enemy team's bed was destroyed. */
    public void noteBedDestroyed(String victimTeam) {
        if (!victimTeam.equals(team.name)) {
            enemy(victimTeam).bedAlive = false;
        }
    }

    public void noteFinalKill(String victimTeam, int remaining) {
        if (!victimTeam.equals(team.name)) {
            enemy(victimTeam).alive = remaining;
        }
    }

    /** One of OUR members died to the named team. */
    public void noteMemberKilled(String killerTeam) {
        if (killerTeam != null && !killerTeam.equals(team.name)) {
            enemy(killerTeam).killsOnUs++;
        }
    }

    /** One of OUR members killed a member of the named team. */
    public void noteMemberKill(String victimTeam) {
        if (victimTeam != null && !victimTeam.equals(team.name)) {
            enemy(victimTeam).killsByUs++;
        }
    }

    /**
     * Update the mid-hold counter from the counts of players in the mid.
     */
    public void updateCentreHold(double dt, int ours, int othersTotal, int bestOther) {
        // Uncontested hold gains full time, outnumbering others gains half, any other case with
        // enemies present loses time; with nobody there the value is unchanged.
        if (ours > 0 && othersTotal == 0) {
            centreHold += dt;
        } else if (ours > 0 && ours > bestOther) {
            centreHold += dt * 0.5; // holding with numbers
        } else if (othersTotal > 0) {
            centreHold -= dt; // contested or lost
        }
        // Clamped to 0..180 seconds; the peak is kept even after the hold is lost.
        centreHold = Math.max(0, Math.min(180, centreHold));
        centreHoldPeak = Math.max(centreHoldPeak, centreHold);
    }

    /** Is any enemy known-near this point recently? */
    public boolean enemyKnownNear(class_2338 pos, double radius) {
        return intel.enemyKnownNear(pos, radius);
    }

    /** Nearest known enemy position, or null. */
    public class_243 nearestKnownEnemy(class_2338 pos, double radius) {
        return intel.nearestKnown(pos, radius);
    }

    /**
     * Summed pressure on own island.
     */
    public double totalPressure() {
        double sum = 0;
        for (EnemyEstimate e : enemies.values()) {
            sum += e.pressureOnUs;
        }
        return sum;
    }

    public String summary() {
        StringBuilder sb = new StringBuilder();
        for (EnemyEstimate e : enemies.values()) {
            sb.append(e.summary(clock)).append(" | ");
        }
        return sb.toString();
    }
}
