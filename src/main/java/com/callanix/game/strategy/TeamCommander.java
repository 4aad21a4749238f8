package com.callanix.game.strategy;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.brain.Campaign;
import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.Perception;
import com.callanix.diag.MatchLog;
import com.callanix.game.Arena;
import com.callanix.game.BedWarsGame;
import com.callanix.game.ChestBank;
import com.callanix.game.GameManager;
import com.callanix.game.MatchClock;
import com.callanix.game.Team;
import com.callanix.game.TeamCoordinator;
import com.callanix.game.TeamIntel;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/*
 * Turns a team's shared knowledge into orders: it picks a posture, forms
 * assault squads, assigns each living member an {@link Assignment} (bed
 * guard, mid holder, squad member, gatherer, gold carrier) and chooses what
 * the team saves gold for. It keeps a legacy role view for layers that still
 * read {@link TeamCoordinator.Role}.
 */
public final class TeamCommander {

    public enum Posture { OPEN, CONTEST_MID, HOLD_MID, BUILD_UP, ASSAULT, FINISH, DEFEND, SURVIVE }

    private static final double DECIDE_INTERVAL = 2.0;
    private static final double STRATEGY_LOG_INTERVAL = 30.0;
    /** A non-attacker's role change within this many seconds of the last one is refused. */
    private static final double ROLE_MIN_HOLD = 15.0;
    private static final double BED_THREAT_RADIUS = 11.0;

    private final Team team;
    private final TeamKnowledge knowledge;
    private final TeamProfile profile;
    private final HumanRandom rng;

    private Posture posture = Posture.OPEN;
    private double postureSince;
    private String postureReason = "opening";
    /** The enemy team the current assault/finish is aimed at. */
    private String assaultTarget;
    private Squad squad;

    private double decideTimer;
    private double strategyLogTimer;
    private double clock;

    private final Map<String, Assignment> assignments = new HashMap<>();
    /** Legacy view: the older role vocabulary. */
    private final Map<String, TeamCoordinator.Role> legacyRoles = new HashMap<>();
    private final Map<String, String> rushTargets = new HashMap<>();

    private final Map<String, Double> roleSince = new HashMap<>();

    // -- live match signals (fed by tick + notes) ------------------------------

    private final List<Double> recentDeaths = new ArrayList<>();
    private int bedsBroken;
    private double noAssaultBefore = -999;
    private double lastGoldNeed = 0;
    /** Assaults that failed per enemy team - the adaptation memory. */
    private final Map<String, Integer> assaultFailures = new HashMap<>();
    private int failuresOn(String team) {
        return team == null ? 0 : assaultFailures.getOrDefault(team, 0);
    }

    public TeamCommander(Team team, TeamProfile profile, HumanRandom rng) {
        this.team = team;
        this.profile = profile;
        this.rng = rng;
        this.knowledge = new TeamKnowledge(team);
    }

    // -- read side (bots) ------------------------------------------------------

    public TeamKnowledge knowledge() { return knowledge; }
    public TeamIntel intel() { return knowledge.intel(); }
    public TeamProfile profile() { return profile; }
    public Posture posture() { return posture; }

    /** Legacy role for layers not yet on {@link Assignment} (null = no decision). */
    public TeamCoordinator.Role roleOf(String botName) {
        return legacyRoles.get(botName);
    }

    /** The enemy team a rusher should be biased toward, or null. */
    public String rushTargetOf(String botName) {
        return rushTargets.get(botName);
    }

    /** The current order, or null before the first decision. */
    public Assignment assignmentOf(String botName) {
        return assignments.get(botName);
    }

    public Squad squad() { return squad; }

    /** Is our bed under a known threat right now? */
    public boolean bedThreatened() {
        return team.bedPos != null && knowledge.enemyKnownNear(team.bedPos, BED_THREAT_RADIUS);
    }

    public double centreHold() { return knowledge.centreHold(); }
    public static double centreRadius() { return TeamCoordinator.centreRadius(); }

    // -- inputs from the wider game --------------------------------------------

    public void noteMemberDeath(String name, String killerTeam, BedWarsGame game) {
        recentDeaths.add(clock);
        knowledge.noteMemberKilled(killerTeam);
        // The route that killed them is now known-expensive.
        Assignment a = assignments.get(name);
        if (a != null && a.isAttacker() && a.targetTeam != null) {
            knowledge.routes().noteDeathEnRoute(a.targetTeam, a.approach, clock, false);
            if (squad != null && squad.contains(name)) {
                squad.deaths++;
                // Two deaths abort the squad even if it has already reached the base; a squad that
                // already finished is not counted again.
                if (squad.deaths >= 2 && !squad.finished()) {
                    squad.aborted = true;
                    squad.abortReason = "two dead";
                    // Back off, and remember the kit is not enough on this target.
                    noAssaultBefore = clock + 20.0;
                    assaultFailures.merge(squad.target, 1, Integer::sum);
                    log("ATTACK", String.format("%s squad#%d ABORTED on %s via %s: %s (reached=%d)",
                            team.name, squad.id, squad.target, squad.approach, squad.abortReason, squad.reached));
                    log("ADAPT", String.format("%s: attack on %s via %s failed (%s) - next squad needs %s; "
                                    + "routes: %s",
                            team.name, squad.target, squad.approach, squad.abortReason,
                            kitDemand(failuresOn(squad.target)),
                            knowledge.routes().describe(squad.target, clock)));
                }
            }
        }
        roleSince.remove(name); // a death may change who is best fit
        // Brings the next decision forward to within half a second without delaying one that was
        // already due sooner.
        decideTimer = Math.min(decideTimer, 0.5);
    }

    public void noteMemberKill(String victimTeam) {
        knowledge.noteMemberKill(victimTeam);
    }

    /**
     * A member reached the victim's base: steps the failure memory back and
     * credits the route that was used.
     */
    public void noteAttemptReached(String name, String victimTeam) {
        // One clean attempt steps the failure memory back one rung.
        assaultFailures.computeIfPresent(victimTeam, (k, v) -> v <= 1 ? null : v - 1);
        Assignment a = assignments.get(name);
        Approach approach = (a != null && a.isAttacker()) ? a.approach : Approach.FRONT;
        knowledge.routes().noteReached(victimTeam, approach, clock);
        if (squad != null && squad.contains(name)
                && squad.target.equals(victimTeam)) {
            squad.reached++;
            if (squad.firstContactAt < 0) {
                squad.firstContactAt = clock;
            }
        }
    }

    public void noteBedBroken(String victimTeam, String breakerTeam) {
        // Breaking a bed clears all failure memory on that team, whichever side broke it.
        assaultFailures.remove(victimTeam);
        knowledge.noteBedDestroyed(victimTeam);
        if (team.name.equals(breakerTeam)) {
            bedsBroken++;
            Approach approach = (squad != null && squad.target.equals(victimTeam))
                    ? squad.approach : Approach.FRONT;
            knowledge.routes().noteSuccess(victimTeam, approach, clock);
            if (squad != null && squad.target.equals(victimTeam)) {
                squad.succeeded = true;
                log("ATTACK", String.format("%s squad#%d SUCCESS: %s's bed via %s after %.0fs (deaths=%d)",
                        team.name, squad.id, victimTeam, squad.approach, clock - squad.formedAt, squad.deaths));
            }
        }
        // Zero forces a full decision on the very next tick instead of waiting out the 2s
        // interval.
        decideTimer = 0; // re-plan on the next tick: the board just changed materially
    }

    public void noteFinalKill(String victimTeam, int remaining) {
        knowledge.noteFinalKill(victimTeam, remaining);
    }

    /** A sighting feeds the enemy estimate; enemies near our island are remembered as an approach. */
    public void observe(Bot observer, Perception.Sighting sighting, BedWarsGame game) {
        knowledge.observe(observer, sighting, game, rng.range(0.0, 1.0));
        // Approach pressure: remember where an enemy was last seen close to our island.
        if (team.islandCentre != null && sighting.target != null) {
            String t = GameManager.get().teamNameOf(sighting.target.method_5477().getString());
            if (t != null && !t.equals(team.name)
                    && sighting.target.method_24515().method_19771(team.islandCentre,
                            Math.max(24.0, team.homeRadius * 1.5))) {
                lastApproachPos = sighting.target.method_19538();
                lastApproachAt = clock;
            }
        }
    }

    private double lastApproachAt = -999;

    /** Where an enemy was last seen near our island, if within the last 90s. */
    public class_243 lastApproach() {
        // An approach older than 90s reads as none, even though the last position is still stored.
        return clock - lastApproachAt < 90.0 ? lastApproachPos : null;
    }
    private class_243 lastApproachPos;

    /** An enemy is known near our island, or an approach was seen in the last 90s. */
    public boolean approachKnown() {
        if (team.islandCentre == null) {
            return false;
        }
        return knowledge.nearestKnownEnemy(team.islandCentre,
                Math.max(24.0, team.homeRadius * 1.5)) != null
                || lastApproach() != null;
    }

    public boolean hasDefender() {
        return anyRole(Assignment.Role.DEFENDER);
    }

    /** Shared-memory shell observation from a teammate's scan. */
    public void observeShell(String enemyTeam, int filled) {
        knowledge.observeShell(enemyTeam, filled);
    }

    // -- the loop ---------------------------------------------------------------

    public void tick(double dt, BedWarsGame game) {
        clock += dt;
        knowledge.tick(dt);
        updateCentreHold(dt, game);
        // Only deaths in the last 90s count toward bleeding.
        recentDeaths.removeIf(t -> clock - t > 90);
        decideTimer -= dt;
        strategyLogTimer -= dt;
        // A threatened bed with nobody defending skips the decide cadence.
        boolean emergency = team.bedAlive && bedThreatened()
                && !anyRole(Assignment.Role.DEFENDER);
        if (decideTimer > 0 && !emergency) {
            return;
        }
        decideTimer = DECIDE_INTERVAL;

        List<Bot> members = livingMembers();
        // The timer is already reset, so with nobody alive the next attempt comes after a full
        // interval.
        if (members.isEmpty()) {
            return; // nobody alive to give orders to
        }
        knowledge.forgetStaleBows();

        Posture before = posture;
        decidePosture(game, members);
        if (posture != before) {
            postureSince = clock;
            log("STRATEGY", String.format("%s %s -> %s: %s",
                    team.name, before, posture, postureReason));
        }

        manageSquad(game, members);
        assignRoles(game, members);

        if (strategyLogTimer <= 0) {
            strategyLogTimer = STRATEGY_LOG_INTERVAL;
            log("STRATEGY", String.format(
                    "%s posture=%s(%.0fs) profile=%s hold=%.0f alive=%d bed=%s gold=%d/%s deaths90s=%d | %s",
                    team.name, posture, clock - postureSince, profile.preset,
                    knowledge.centreHold(), members.size(), team.bedAlive ? "up" : "GONE",
                    ChestBank.countInChest(game.level(), team, Currency.GOLD.item),
                    team.goldTarget == null ? "-" : team.goldTarget,
                    recentDeaths.size(), knowledge.summary()));
        }
    }

    // -- centre occupancy -------------------------------------------------------

    private void updateCentreHold(double dt, BedWarsGame game) {
        double radius = centreRadius();
        int mine = 0;
        int bestOther = 0;
        int othersTotal = 0;
        java.util.Map<String, Integer> byTeam = new java.util.HashMap<>();
        for (Bot bot : BotManager.get().all()) {
            if (!bot.entity.method_5805() || bot.entity.method_7325()
                    || !bot.entity.method_24515().method_19771(game.arena.centre, radius)) {
                continue;
            }
            Team owner = game.teamOf(bot);
            if (owner == null) {
                continue;
            }
            if (owner == team) {
                mine++;
            } else {
                int n = byTeam.merge(owner.name, 1, Integer::sum);
                // The strongest single rival counts, so two enemy teams of one each give a best
                // rival of 1 against a total of 2.
                bestOther = Math.max(bestOther, n); // the strongest rival side, not the sum
                othersTotal++;
            }
        }
        if (mine > 0) {
            knowledge.updateCentreHold(dt, mine, othersTotal, bestOther);
        } else {
            // None of ours at the centre: it never counts as held by us.
            knowledge.updateCentreHold(dt, 0, 1, 1);
        }
    }

    // -- posture ----------------------------------------------------------------

    private void decidePosture(BedWarsGame game, List<Bot> members) {
        double t = game.elapsedSeconds();
        // The returned act is discarded here; the call is kept only for whatever effect it has on
        // the game.
        game.act();
        double urgency = MatchClock.urgency(t);
        int alive = members.size();

        // Survey the board once.
        int enemiesAlive = 0;
        int bedsStanding = 0;
        for (Team other : game.arena.teams) {
            if (other == team || game.isTeamEliminated(other)) {
                continue;
            }
            enemiesAlive++;
            if (other.bedAlive) {
                bedsStanding++;
            }
        }

        // A bedless team always returns SURVIVE before scoring, and bed-threat handling below is
        // skipped because there is no bed to guard.
        if (!team.bedAlive) {
            posture = Posture.SURVIVE;
            postureReason = "bedless: consolidate, gear from the bank, move as a group";
            assaultTarget = null;
            return;
        }
        // Returns without touching assaultTarget, so a target chosen earlier is kept while
        // defending.
        if (bedThreatened() && !anyRole(Assignment.Role.DEFENDER)) {
            // No hysteresis: a threatened, unguarded bed switches at once.
            posture = Posture.DEFEND;
            postureReason = "enemy known at our bed and nobody defending";
            return;
        }

        double ourGear = teamGear(members);
        int bows = 0;
        for (Bot b : members) {
            if (b.bow().hasBow()) {
                bows++;
            }
        }
        double hold = knowledge.centreHold();
        int deaths = recentDeaths.size();
        // Deaths in the last 90s over twice the living count, capped at 1: two alive with 2 recent
        // deaths gives 0.5, with 4 or more gives 1.0.
        double bleeding = Math.min(1.0, deaths / (2.0 * Math.max(1, alive)));

        Map<Posture, Double> scores = new LinkedHashMap<>();
        Map<Posture, String> why = new LinkedHashMap<>();

        // OPEN: fades out over the first minute.
        double open = t < 60 ? 1.5 - t / 60.0 : 0.0;
        scores.put(Posture.OPEN, open);
        why.put(Posture.OPEN, "opening");

        // Mid contest vs hold: contesting is favoured by missing gold, no bows
        // and a ranged profile; holding by time already spent holding the centre.
        double goldNeed = 0;
        if (team.goldTarget != null && team.goldPrice > 0) {
            int carried = 0;
            for (Bot b : livingMembers()) {
                carried += Shop.count(b, Currency.GOLD.item);
            }
            goldNeed = Math.max(0, Math.min(1.0,
                    (team.goldPrice - carried) / (double) team.goldPrice));
        }
        lastGoldNeed = goldNeed;
        double contest = 0.55 + goldNeed * 0.25
                + (bows == 0 ? 0.10 : 0.0) + profile.ranged * 0.25
                + profile.economy * 0.10 - bleeding * 0.20;
        scores.put(Posture.CONTEST_MID, contest);
        why.put(Posture.CONTEST_MID, String.format("bows=%d ranged=%.2f bleeding=%.2f", bows, profile.ranged, bleeding));

        // Holding only scores once the centre has been held more than 8s; the hold bonus caps at
        // 0.35, reached at 42s of hold.
        double holdScore = hold > 8.0
                ? 0.55 + Math.min(0.35, hold / 120.0) + bows * 0.08 + profile.ranged * 0.20
                : 0.0;
        scores.put(Posture.HOLD_MID, holdScore);
        why.put(Posture.HOLD_MID, String.format("hold=%.0fs bows=%d", hold, bows));

        // Build-up: favoured by caution, economy, recent deaths and poor gear.
        double build = 0.25 + profile.caution * 0.30 + profile.economy * 0.20
                + bleeding * 0.45 + (ourGear < 1.0 ? 0.20 : 0.0) - urgency * 0.30
                - Math.min(0.35, ourGear * 0.12); // well-geared teams need less build-up
        scores.put(Posture.BUILD_UP, build);
        why.put(Posture.BUILD_UP, String.format("gear=%.1f bleeding=%.2f caution=%.2f", ourGear, bleeding, profile.caution));

        // Assault: the most attractive enemy bed still standing.
        String bestTarget = null;
        double bestAssault = 0.0;
        String assaultWhy = "";
        // Assault scores are zero until 30s of play and scale up linearly to full weight at 120s;
        // at 75s every assault value is halved.
        double assaultRamp = Math.min(1.0, Math.max(0.0, (t - 30.0) / 90.0));
        boolean assaultPaused = clock < noAssaultBefore;
        for (Team other : game.arena.teams) {
            if (other == team || game.isTeamEliminated(other) || !other.bedAlive) {
                continue;
            }
            // A squad already knows its target.
            if (squad != null && !squad.finished() && !squad.target.equals(other.name)) {
                continue;
            }
            EnemyEstimate est = knowledge.enemy(other.name);
            double vulnerability = est.vulnerability(knowledge.clock());
            double threat = est.threat(knowledge.clock());
            double routePenalty = knowledge.routes().totalPenalty(other.name, knowledge.clock());
            // Gear difference is divided by 3 and clamped to -1..1, so a lead of 1.5 gear points
            // contributes +0.5 before the 0.25 weight.
            double gearEdge = Math.max(-1.0, Math.min(1.0, (ourGear - est.gearScore) / 3.0));
            double distance = Math.sqrt(other.islandCentre.method_10262(team.islandCentre));
            // Closeness is 1 at our own island and falls to 0 at 110 blocks times the arena scale;
            // at scale 1 an enemy 55 blocks away scores 0.5.
            double near = 1.0 - Math.min(1.0, distance / (Arena.ISLAND_RADIUS * Arena.scale * 2.5));
            double value = 0.35
                    + vulnerability * 0.5
                    + profile.aggression * 0.35
                    + urgency * 0.30
                    + gearEdge * 0.25
                    + near * 0.15
                    + profile.opportunism * (est.seenFighting != null ? 0.2 : 0.0)
                    - threat * 0.30
                    - Math.min(0.5, routePenalty * 0.12)
                    - bleeding * 0.35 // limping squads hit nothing
                    + (t < 240 ? profile.aggression * 0.25 : 0.0) // early-game opportunity bonus
                    + (alive >= 3 ? 0.10 : -0.20);
            value *= assaultRamp;
            // The damping applies only while no squad is running, so a squad already under way is
            // not weakened by its own team's back-off window.
            if (assaultPaused && (squad == null || squad.finished())) {
                value *= 0.3; // a squad just failed: damp a new attack
            }
            if (value > bestAssault) {
                bestAssault = value;
                bestTarget = other.name;
                assaultWhy = String.format("target=%s vuln=%.2f threat=%.2f gearEdge=%.2f route=%.1f near=%.2f",
                        other.name, vulnerability, threat, gearEdge, routePenalty, near);
            }
        }
        scores.put(Posture.ASSAULT, bestAssault);
        why.put(Posture.ASSAULT, assaultWhy);

        // Finish: an enemy side that has already lost its bed.
        String finishTarget = null;
        double finish = 0.0;
        for (Team other : game.arena.teams) {
            if (other == team || game.isTeamEliminated(other) || other.bedAlive) {
                continue;
            }
            double v = 0.5 + profile.opportunism * 0.3
                    + (other.members().size() <= 1 ? 0.2 : 0.0)
                    + (bedsStanding == 0 ? 0.3 : 0.0);
            if (v > finish) {
                finish = v;
                finishTarget = other.name;
            }
        }
        scores.put(Posture.FINISH, finish);
        why.put(Posture.FINISH, finishTarget == null ? "" : "target=" + finishTarget);

        // Inertia: the incumbent keeps a small advantage unless clearly beaten.
        Posture current = posture;
        // The incumbent posture gets +0.15 only in its first 60s; after that it must win on its
        // own score.
        if (current != null && scores.containsKey(current) && clock - postureSince < 60.0) {
            scores.put(current, scores.get(current) + 0.15);
        }
        if (current == Posture.ASSAULT && squad != null && !squad.finished()) {
            // A running squad adds +0.3 to assault on top of the inertia bonus, so the posture
            // rarely drops out from under a squad mid-attack.
            scores.put(Posture.ASSAULT, scores.get(Posture.ASSAULT) + 0.3);
        }

        // Argmax.
        Posture best = Posture.CONTEST_MID;
        double bestScore = Double.NEGATIVE_INFINITY;
        StringBuilder table = new StringBuilder();
        for (Map.Entry<Posture, Double> e : scores.entrySet()) {
            table.append(e.getKey()).append('=').append(String.format("%.2f", e.getValue())).append(' ');
            if (e.getValue() > bestScore) {
                bestScore = e.getValue();
                best = e.getKey();
            }
        }
        // The target is only set for ASSAULT or FINISH; every other posture clears it so
        // manageSquad forms no squad.
        if (best == Posture.ASSAULT) {
            assaultTarget = bestTarget;
        } else if (best == Posture.FINISH) {
            assaultTarget = finishTarget;
        } else {
            assaultTarget = null;
        }
        posture = best;
        postureReason = why.getOrDefault(best, "") + " | " + table.toString().trim();
    }

    private double teamGear(List<Bot> members) {
        double sum = 0;
        for (Bot b : members) {
            sum += EnemyEstimate.visibleGear(b.entity) + Shop.chestplateTier(b) * 0.3;
        }
        // An empty team returns 0 instead of dividing by zero.
        return members.isEmpty() ? 0 : sum / members.size();
    }

    // -- squads -----------------------------------------------------------------

    private void manageSquad(BedWarsGame game, List<Bot> members) {
        // A finished squad or one past its 180s overall deadline is dropped; only an unfinished
        // one counts as a timeout and pauses new assaults for 30s.
        if (squad != null && (squad.finished() || clock > squad.deadline)) {
            if (!squad.finished()) {
                squad.aborted = true;
                squad.abortReason = "timed out";
                noAssaultBefore = clock + 30.0;
                log("ATTACK", String.format("%s squad#%d ended: timed out on %s via %s (reached=%d deaths=%d)",
                        team.name, squad.id, squad.target, squad.approach, squad.reached, squad.deaths));
            }
            squad = null;
        }
        // Before departure a squad whose victim is gone or eliminated is silently discarded, with
        // no failure recorded.
        if (squad != null && !squad.departed) {
            Team victim = game.teamNamed(squad.target);
            if (victim == null || game.isTeamEliminated(victim)) {
                squad = null;
            }
        }

        // Form a new squad for the chosen assault target.
        if ((posture == Posture.ASSAULT || posture == Posture.FINISH)
                && assaultTarget != null && squad == null) {
            formSquad(game, members);
        }

        // Departure: once everyone is kitted, or the deadline passed, the squad
        // leaves with its kitted members - or stands down if too few are ready.
        if (squad != null && !squad.departed) {
            List<String> ready = new ArrayList<>();
            for (String name : squad.memberNames()) {
                Bot b = byName(members, name);
                if (b != null && kittedForAssault(b, failuresOn(squad.target))) {
                    ready.add(name);
                }
            }
            boolean everyone = ready.size() == squad.members.size();
            if (everyone || clock >= squad.departDeadline) {
                // Two ready members are needed to leave, or the whole squad when it has only one
                // member.
                int needed = Math.min(2, squad.members.size());
                if (ready.size() < needed) {
                    squad.aborted = true;
                    squad.abortReason = "not ready by the deadline";
                    noAssaultBefore = clock + 30.0; // back to building, not re-forming
                    log("ATTACK", String.format("%s squad#%d ABORTED before leaving: %d/%d kitted for %s",
                            team.name, squad.id, ready.size(), squad.members.size(), squad.target));
                    log("ADAPT", String.format("%s: could not kit a squad for %s in time - building up first",
                            team.name, squad.target));
                    return;
                } else {
                    // Unkitted members are dropped from the squad, so they return to normal role
                    // assignment on the next pass.
                    squad.members.keySet().retainAll(ready);
                    squad.departed = true;
                    squad.departAt = clock;
                    log("ATTACK", String.format("%s squad#%d DEPARTS for %s via %s with %d (%s)",
                            team.name, squad.id, squad.target, squad.approach, ready.size(),
                            everyone ? "everyone kitted" : "deadline"));
                }
            }
        }
        // Focus expiry: a focus not refreshed by contact lapses.
        if (squad != null && squad.focusTarget != null && clock > squad.focusUntil) {
            squad.focusTarget = null;
        }
    }

    /**
     * How strongly the target's bows, seen within the last 120s, should bend
     * the route choice toward flanks and height.
     */
    private double archerWeight(String target) {
        EnemyEstimate est = knowledge.enemy(target);
        // Bows seen more than 120s ago no longer count; each bow seen adds 0.5, so two bows
        // already give the full weight of 1.0.
        if (est == null || est.bowsSeen <= 0 || clock - est.lastBowSeenAt > 120.0) {
            return 0.0;
        }
        return Math.min(1.0, est.bowsSeen * 0.5);
    }

    private double flankBiasFor(String target) {
        return 0.15 + profile.opportunism * 0.25 + archerWeight(target) * 0.25;
    }

    private double heightBiasFor(String target) {
        return 0.20 + profile.ranged * 0.30 + archerWeight(target) * 0.35;
    }

    private void formSquad(BedWarsGame game, List<Bot> members) {
        Team victim = game.teamNamed(assaultTarget);
        if (victim == null) {
            return;
        }
        // Size scales with bodies and boldness; finishing a bedless side is a one-man job.
        int size = !victim.bedAlive ? 1
                : (members.size() >= 4 && profile.aggression > 0.7) ? 3 : 2;
        // Each failed assault on this victim adds a member, up to three.
        if (victim.bedAlive) {
            // Failures are added on top of the base size, so one failure turns a two-member squad
            // into three, and the cap holds it at three.
            size = Math.min(3, size + failuresOn(victim.name));
        }
        // Small teams send a single body.
        if (members.size() <= 2) {
            size = 1;
        }
        EnumSet<Approach> allowed = EnumSet.of(Approach.FRONT, Approach.FLANK_L,
                Approach.FLANK_R, Approach.HIGH);
        Approach approach = victim.bedAlive
                ? knowledge.routes().choose(victim.name, allowed, clock, rng,
                        flankBiasFor(victim.name), heightBiasFor(victim.name), 0)
                : Approach.FRONT;
        // Log when the front door is clearly costlier than the chosen route.
        double penalty = knowledge.routes().penalty(victim.name, approach, clock);
        double frontPenalty = knowledge.routes().penalty(victim.name, Approach.FRONT, clock);
        if (approach != Approach.FRONT && frontPenalty > penalty + 0.5) {
            log("ADAPT", String.format("%s: front door on %s has cost us (pen=%.1f) - going %s instead [%s]",
                    team.name, victim.name, frontPenalty, approach,
                    knowledge.routes().describe(victim.name, clock)));
        }

        // Quiet: no threat, no known approach, little pressure.
        boolean quiet = !bedThreatened() && !approachKnown()
                && knowledge.totalPressure() < 8.0;

        // Guards stay home in teams of three or more, unless the team is quiet,
        // a failure demands better kit, no non-guard meets that demand, and the
        // guard does.
        int demand = failuresOn(victim.name);
        boolean otherMeetsDemand = false;
        for (Bot b : members) {
            Assignment a = assignments.get(name(b));
            boolean isGuard = a != null && a.role == Assignment.Role.DEFENDER;
            if (!isGuard && kittedForAssault(b, demand)) {
                otherMeetsDemand = true;
                break;
            }
        }
        List<Bot> candidates = new ArrayList<>();
        for (Bot b : members) {
            Assignment a = assignments.get(name(b));
            boolean isGuard = a != null && a.role == Assignment.Role.DEFENDER;
            // A guard joins the squad in teams of three or more only when failures demand kit, the
            // base is quiet, no non-guard is kitted for it, and this guard is.
            if (isGuard && members.size() >= 3
                    && (demand < 1 || !quiet || otherMeetsDemand
                            || !kittedForAssault(b, demand))) {
                continue;
            }
            candidates.add(b);
        }
        // Sorted by descending readiness, so the best-kitted members fill the squad first.
        candidates.sort((a, b) -> Double.compare(readiness(b), readiness(a)));

        int survivable = 0;
        int guards = 0;
        for (Bot b : members) {
            if (survivableAtMid(b)) {
                survivable++;
            }
            Assignment a = assignments.get(name(b));
            if (a != null && a.role == Assignment.Role.DEFENDER) {
                guards++;
            }
        }
        // A large, healthy team with no failures on this target keeps one body in reserve.
        int reserve = victim.bedAlive && members.size() >= 4 && survivable >= 3
                && demand == 0 && guards <= 1 ? 1 : 0;
        // The squad never exceeds members left after guards and reserve, and never drops below one
        // even if that leaves no spare body.
        size = Math.max(1, Math.min(size, members.size() - guards - reserve));

        // Each failure gives the squad 20s more to kit up before leaving.
        int failures = failuresOn(victim.name);
        // With two failures the squad has 80s to kit up; the overall deadline stays 180s from
        // forming regardless.
        double departDeadline = clock + 40.0 + 20.0 * failures;
        Squad s = new Squad(victim.name, approach, clock, departDeadline, clock + 180.0);
        int placed = 0;
        for (Bot b : candidates) {
            if (placed >= size) {
                break;
            }
            Assignment.Role r;
            if (!victim.bedAlive) {
                r = Assignment.Role.FINISHER;
            } else if (placed == 0) {
                r = Assignment.Role.ATTACK_FRONT;
            } else if (placed == 1) {
                // The second member becomes an archer only in squads of three with a bow;
                // otherwise it flanks so the front attacker is not left alone.
                r = b.bow().hasBow() && size >= 3 ? Assignment.Role.SUPPORT_ARCHER
                        : Assignment.Role.ATTACK_FLANK;
            } else {
                r = b.bow().hasBow() ? Assignment.Role.SUPPORT_ARCHER : Assignment.Role.ATTACK_FLANK;
            }
            s.members.put(name(b), r);
            placed++;
        }
        // Every candidate may have been filtered out as a guard, in which case no squad and no
        // attempt are recorded.
        if (s.members.isEmpty()) {
            return;
        }
        squad = s;
        // The attempt is recorded only once a squad actually forms.
        knowledge.routes().noteAttempt(victim.name, approach, clock);
        log("ATTACK", String.format("%s formed %s (posture=%s)", team.name, s.describe(), posture));
    }

    /**
     * A squad member engaged an enemy: that enemy becomes the squad's focus
     * unless a live focus exists, and the focus is kept for another 6s.
     */
    public void noteSquadContact(String memberName, String enemyName) {
        if (squad == null || !squad.contains(memberName)) {
            return;
        }
        // A live focus is never replaced by another enemy, but any contact still extends it.
        if (squad.focusTarget == null || clock > squad.focusUntil) {
            squad.focusTarget = enemyName;
        }
        squad.focusUntil = clock + 6.0;
    }

    /** The enemy this member's squad is fighting right now, or null. */
    public String focusTargetFor(String memberName) {
        if (squad == null || !squad.contains(memberName) || squad.focusTarget == null) {
            return null;
        }
        return clock <= squad.focusUntil ? squad.focusTarget : null;
    }

    /**
     * Enough to survive at mid: a weapon, at least 8 blocks, and a chestplate -
     * or, before 300s of play, a helmet.
     */
    public static boolean survivableAtMid(Bot bot) {
        GameManager gm = GameManager.get();
        // Before 300s of play, or when no game is running, a helmet is accepted in place of a
        // chestplate.
        boolean late = gm.isRunning() && gm.game() != null
                && gm.game().elapsedSeconds() > 300.0;
        boolean worn = Shop.chestplateTier(bot) >= 1
                || !late && !bot.entity.method_31548().field_7548.get(3).method_7960();
        return Shop.hasAnyWeapon(bot) && bot.placer().countBlocks() >= 8 && worn;
    }

    /** Kitted for an offensive: weapon, pick, blocks, and some armour - as demanded. */
    private boolean kittedForAssault(Bot bot) {
        return kittedForAssault(bot, 0);
    }

    /**
     * Failures raise the kit demand: any armour, then a chestplate, then
     * chain II or a chestplate with a bow. The top demand only applies when
     * the team carries at least 3 iron or already has chain II.
     */
    private boolean kittedForAssault(Bot bot, int failures) {
        // With fewer than 3 iron across the team and nobody in chain II, the demand falls back to
        // the one-failure level.
        if (failures >= 2) { // chain II needs iron: don't demand it of an empty purse
            int iron = 0;
            for (Bot b : livingMembers()) {
                iron += Shop.count(b, Currency.IRON.item);
            }
            boolean anyChainII = false;
            for (Bot b : livingMembers()) {
                if (Shop.chestplateTier(b) >= 2) {
                    anyChainII = true;
                }
            }
            if (iron < 3 && !anyChainII) {
                failures = 1;
            }
        }
        int chest = Shop.chestplateTier(bot);
        boolean helmet = !bot.entity.method_31548().field_7548.get(3).method_7960();
        boolean armoured;
        if (failures <= 0) {
            armoured = chest >= 1 || helmet;
        } else if (failures == 1) {
            armoured = chest >= 1;
        } else {
            armoured = chest >= 2
                    || chest >= 1 && bot.bow().hasBow();
        }
        // Any failure raises the block demand from 16 to 24.
        int blocks = failures <= 0 ? 16 : 24; // bridge/tower material
        // The pickaxe is breach equipment.
        return Shop.hasAnyWeapon(bot) && Shop.hasAnyPickaxe(bot)
                && bot.placer().countBlocks() >= blocks && armoured;
    }

    private static String kitDemand(int failures) {
        return failures <= 0 ? "weapon, pickaxe, 16 blocks, any armour"
                : failures == 1 ? "weapon, 24 blocks, a chestplate, one more member"
                        : "weapon, 24 blocks, chain II or chest+bow, a full squad";
    }

    private double readiness(Bot bot) {
        // Blocks count for at most 40, so a bot with many blocks still cannot outrank one with a
        // weapon and armour on blocks alone.
        double r = Math.min(40, bot.placer().countBlocks());
        if (Shop.hasAnyWeapon(bot)) {
            r += 20;
        }
        r += Shop.chestplateTier(bot) * 10;
        if (bot.bow().hasBow()) {
            r += 15;
        }
        if (Shop.hasAnyPickaxe(bot)) {
            r += 8;
        }
        // Current health is added directly, so a bot at 20 health outranks one at 6 by 14 points.
        r += bot.entity.method_6032(); // the least hurt go
        return r;
    }

    // -- assignments --------------------------------------------------------------

    private void assignRoles(BedWarsGame game, List<Bot> members) {
        Map<String, Assignment> next = new HashMap<>();
        List<Bot> free = new ArrayList<>(members);
        double t = game.elapsedSeconds();

        // Bed guards come first, drawn from everyone not in an active squad.
        List<Bot> guardPool = new ArrayList<>(members);
        // Members of an active squad cannot be drawn as guards, even when the bed is threatened.
        if (squad != null && !squad.finished()) {
            guardPool.removeIf(bot -> squad.contains(name(bot)));
        }
        int defenders = 0;
        if (team.bedAlive) {
            boolean seen = approachKnown();
            // A threat or a known approach gets up to two guards; a quiet bed gets one after 25s.
            if (bedThreatened() || seen) {
                defenders = Math.min(2, members.size());
            } else if (members.size() >= 2 && t > 25) {
                defenders = 1;
            }
            // From Act II with an incomplete bed skin, two guards.
            if (members.size() >= 3
                    && game.act().ordinal() >= MatchClock.Act.II.ordinal()
                    && game.skinIncomplete(team)) {
                defenders = Math.max(defenders, 2);
            }
            // A build-up keeps a body on the bed.
            if (posture == Posture.BUILD_UP && members.size() >= 2) {
                defenders = Math.max(defenders, 1);
            }
            // Observed pressure raises the guard.
            if (members.size() >= 4 && knowledge.totalPressure() > 8.0) {
                defenders = Math.max(defenders, 2);
            }
        }
        // Guards are capped by the pool, so a team whose members are all squaded gets no guard.
        for (int i = 0; i < defenders && !guardPool.isEmpty(); i++) {
            Bot pick = pickFor(guardPool, Assignment.Role.DEFENDER, team.bedPos);
            guardPool.remove(pick);
            Assignment a = fresh(pick, Assignment.Role.DEFENDER);
            a.holdPos = team.bedPos;
            // Guards may range at least 14 blocks from the bed, or the home radius if larger.
            a.leash = Math.max(14, team.homeRadius);
            a.reason = bedThreatened() ? "bed threatened" : "standing guard";
            next.put(name(pick), a);
            free.remove(pick);
        }

        // Squad members (assigned BEFORE mid: a squaded bot is spoken for).
        if (squad != null && !squad.finished()) {
            for (Map.Entry<String, Assignment.Role> e : squad.members.entrySet()) {
                Bot b = byName(free, e.getKey());
                if (b == null) {
                    continue;
                }
                Assignment a = fresh(b, e.getValue());
                a.targetTeam = squad.target;
                a.approach = squad.approach;
                a.squad = squad;
                a.chaseAllowed = true;
                a.riskAversion = 0; // the squad IS the decision
                a.reason = "squad#" + squad.id;
                next.put(e.getKey(), a);
                free.remove(b);
            }
        }

        // Mid presence: contesting or holding sends two, or three when enough
        // members can survive there; surviving sends none; otherwise one.
        int mids = 0;
        switch (posture) {
            case OPEN -> mids = Math.min(1, free.size());
            case CONTEST_MID, HOLD_MID -> {
                int survivableNow = 0;
                for (Bot b : members) {
                    if (survivableAtMid(b)) {
                        survivableNow++;
                    }
                }
                // Three holders need at least three members survivable at mid and four or more
                // members; mids is always capped by who is still free.
                mids = Math.min(survivableNow >= 3 && members.size() >= 4 ? 3 : 2, free.size());
            }
            case SURVIVE -> mids = 0;
            default -> mids = free.isEmpty() ? 0 : 1;
        }
        for (int i = 0; i < mids && !free.isEmpty(); i++) {
            Bot pick = pickFor(free, Assignment.Role.MID_HOLDER, game.arena.centre);
            Assignment a = fresh(pick, Assignment.Role.MID_HOLDER);
            a.holdPos = game.arena.centre;
            a.leash = centreRadius() + 6;
            a.reason = posture == Posture.HOLD_MID ? "holding the centre" : "contesting the centre";
            next.put(name(pick), a);
            free.remove(pick);
        }

        // The rest split between carrying, gathering and free play.
        for (Bot b : free) {
            Assignment.Role r;
            // The carrier role goes only to the named gold holder, and only while a gold target is
            // set.
            if (team.goldHolder != null && team.goldHolder.equals(name(b))
                    && team.goldTarget != null) {
                r = Assignment.Role.CARRIER;
            } else if (posture == Posture.SURVIVE) {
                // A bedless side: kitted bodies hold the centre, the rest gather.
                boolean kitted = Shop.hasAnyWeapon(b) && Shop.chestplateTier(b) >= 1
                        && b.placer().countBlocks() >= 10;
                r = kitted ? Assignment.Role.MID_HOLDER : Assignment.Role.GATHERER;
            } else if (posture == Posture.BUILD_UP || posture == Posture.OPEN) {
                // Opening gathers; a build-up frees only members already kitted for an assault.
                r = (kittedForAssault(b) && posture != Posture.OPEN)
                        ? Assignment.Role.FREE : Assignment.Role.GATHERER;
            } else if (clock > 45 && !survivableAtMid(b)) {
                // Anyone too thin for the open gathers instead.
                r = Assignment.Role.GATHERER;
            } else {
                r = Assignment.Role.FREE;
            }
            Assignment a = fresh(b, r);
            if (r == Assignment.Role.MID_HOLDER) {
                a.holdPos = game.arena.centre;
                a.leash = centreRadius() + 6;
            }
            a.reason = posture.name().toLowerCase();
            next.put(name(b), a);
        }

        // Commit: a non-attacker keeps its old order if it changed within
        // ROLE_MIN_HOLD seconds and the squad is the same, unless it is called to guard a
        // threatened, unguarded bed; changes are logged.
        boolean changed = false;
        for (Map.Entry<String, Assignment> e : next.entrySet()) {
            Assignment old = assignments.get(e.getKey());
            Assignment a = e.getValue();
            // A recent change is refused only when neither order is an attacker and both share the
            // same squad, so squad orders always take effect at once; so does the guard of a
            // threatened bed that nobody defends.
            if (old != null && !old.sameAs(a)
                    && clock - roleSince.getOrDefault(e.getKey(), -999.0) < ROLE_MIN_HOLD
                    && old.squad == a.squad && !a.isAttacker() && !old.isAttacker()
                    && !(a.role == Assignment.Role.DEFENDER && bedThreatened()
                            && !anyRole(Assignment.Role.DEFENDER))) {
                a = old;
            }
            // The hold timer restarts only on a real change; a refused change keeps the old order
            // and its start time.
            if (old == null || !old.sameAs(a)) {
                changed = true;
                roleSince.put(e.getKey(), clock);
                a.since = clock;
            }
            assignments.put(e.getKey(), a);
        }
        // Members with no new order, such as the dead, lose their stored order here.
        assignments.keySet().retainAll(next.keySet());

        // Legacy view for layers that still read the old roles.
        legacyRoles.clear();
        rushTargets.clear();
        for (Map.Entry<String, Assignment> e : assignments.entrySet()) {
            Assignment a = e.getValue();
            legacyRoles.put(e.getKey(), switch (a.role) {
                case DEFENDER -> TeamCoordinator.Role.DEFEND;
                case MID_HOLDER, FREE -> TeamCoordinator.Role.MID;
                case GATHERER, CARRIER -> TeamCoordinator.Role.ECONOMY;
                default -> TeamCoordinator.Role.RUSH;
            });
            if (a.isAttacker() && a.targetTeam != null) {
                rushTargets.put(e.getKey(), a.targetTeam);
            }
        }
        if (changed) {
            log("ROLES", team.name + ": " + describe());
        }
        // Gold planning runs after roles so the holder choice can see which members were just made
        // mid holders.
        planGold(game, members);
    }

    private Assignment fresh(Bot bot, Assignment.Role role) {
        Assignment a = new Assignment();
        a.role = role;
        a.since = clock;
        return a;
    }

    /**
     * Who fills a role: previous holder bonus (stability), role-specific fit,
     * and distance from the chosen anchor. Deterministic given state.
     */
    private Bot pickFor(List<Bot> free, Assignment.Role role, class_2338 anchor) {
        Bot best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (Bot b : free) {
            double score = 0;
            Assignment old = assignments.get(name(b));
            // A previous guard gets +60 against +25 for other roles, so a guard is rarely swapped
            // out just for standing farther from the bed.
            if (old != null && old.role == role) {
                score += role == Assignment.Role.DEFENDER ? 60 : 25; // stability bonus
            }
            if (anchor != null) {
                // Each block of distance from the anchor costs 0.35, so 40 blocks away costs 14
                // points.
                score -= Math.sqrt(b.entity.method_24515().method_10262(anchor)) * 0.35;
            }
            switch (role) {
                case DEFENDER -> {
                    score += Math.min(30, b.placer().countBlocks()) * 0.5; // blocks to wall the bed
                    if (b.bow().hasBow()) {
                        score += 10;
                    }
                }
                case MID_HOLDER -> {
                    // Bow, chestplate, weapon and blocks make a mid holder.
                    if (b.bow().hasBow()) {
                        score += 20;
                    }
                    score += Shop.chestplateTier(b) * 5.0;
                    if (Shop.hasAnyWeapon(b)) {
                        score += 15;
                    }
                    if (b.placer().countBlocks() >= 10) {
                        score += 10;
                    }
                    // A body that cannot survive at mid is a liability there.
                    if (!survivableAtMid(b)) {
                        score -= 25;
                    }
                    if (b.campaign() != null
                            && b.campaign().type() == Campaign.Type.MID_LOCK) {
                        score += 8;
                    }
                }
                default -> { }
            }
            if (score > bestScore) {
                bestScore = score;
                best = b;
            }
        }
        return best;
    }

    private boolean anyRole(Assignment.Role role) {
        for (Assignment a : assignments.values()) {
            if (a.role == role) {
                return true;
            }
        }
        return false;
    }

    // -- gold / upgrade goal selection ----------------------------------------------

    private void planGold(BedWarsGame game, List<Bot> members) {
        boolean anyBow = false;
        boolean anyIronSword = false;
        boolean anyStrength = false;
        boolean anyPower = false;
        boolean anyTop = false;
        for (Bot bot : members) {
            if (bot.bow().hasBow()) {
                anyBow = true;
            }
            class_1661 inv = bot.entity.method_31548();
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_7909() == class_1802.field_8371) {
                    anyIronSword = true;
                }
                if (s.method_7909() == class_1802.field_8102) {
                    int power = class_1890.method_8225(
                            class_1893.field_9103, s);
                    if (power >= 1) {
                        anyPower = true;
                    }
                    if (power >= 3) {
                        anyTop = true;
                    }
                }
                if (s.method_7909() == class_1802.field_8574) {
                    for (class_1293 e
                            : class_1844.method_8067(s)) {
                        if (e.method_5579() == class_1294.field_5910) {
                            anyStrength = true;
                        }
                    }
                }
            }
        }
        // Save for the first thing on the list the team still lacks.
        String target;
        int price;
        // The team saves for the first missing item on this list, checked across all living
        // members' inventories.
        if (!anyBow) {
            target = "Bow I";
            price = 3;
        } else if (!anyIronSword) {
            target = "Iron Sword";
            price = 5;
        } else if (!anyStrength) {
            target = "Strength";
            price = 7;
        } else if (!anyPower) {
            target = "Bow II";
            price = 7;
        } else if (!anyTop) {
            target = "Bow III";
            price = 13;
        } else {
            target = "Golden Apple";
            price = 2;
        }
        // Holder: the current one if still alive, else the readiest member,
        // with a bonus for mid holders.
        Bot holder = byName(members, team.goldHolder == null ? "" : team.goldHolder);
        if (holder == null) {
            double best = Double.NEGATIVE_INFINITY;
            for (Bot bot : members) {
                Assignment a = assignments.get(name(bot));
                double score = readiness(bot)
                        + (a != null && a.role == Assignment.Role.MID_HOLDER ? 15 : 0);
                if (score > best) {
                    best = score;
                    holder = bot;
                }
            }
        }
        String holderName = holder == null ? null : name(holder);
        // Logs only when the target or holder actually changes; the price is overwritten every
        // pass.
        boolean changed = !target.equals(team.goldTarget)
                || !Objects.equals(holderName, team.goldHolder);
        team.goldTarget = target;
        team.goldPrice = price;
        team.goldHolder = holderName;
        if (changed) {
            log("GOLDPLAN", String.format("%s saving for %s (%d gold), holder=%s, banked=%d",
                    team.name, target, price, holderName == null ? "-" : holderName,
                    ChestBank.countInChest(game.level(), team, Currency.GOLD.item)));
        }
    }

    // -- helpers -------------------------------------------------------------------

    private List<Bot> livingMembers() {
        List<Bot> out = new ArrayList<>();
        for (Bot bot : BotManager.get().all()) {
            // Spectators and dead bodies are excluded, so a member waiting to respawn gets no
            // order and is dropped from the assignment map.
            if (team.isMember(name(bot)) && bot.entity.method_5805()
                    && !bot.entity.method_7325()) {
                out.add(bot);
            }
        }
        return out;
    }

    private static Bot byName(List<Bot> bots, String name) {
        for (Bot b : bots) {
            if (name(b).equals(name)) {
                return b;
            }
        }
        return null;
    }

    private static String name(Bot bot) {
        return bot.entity.method_5477().getString();
    }

    private static void log(String kind, String text) {
        // Events are built by callers but only written while the match log is recording.
        if (MatchLog.isRecording()) {
            MatchLog.get().event(kind, text);
        }
    }

    /** Compact role map. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Assignment> e : assignments.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(' ');
        }
        return sb.toString().trim();
    }
}
