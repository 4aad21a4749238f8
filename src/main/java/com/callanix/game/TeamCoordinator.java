package com.callanix.game;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.brain.Campaign;
import com.callanix.diag.MatchLog;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * The force-level brain for one team. The perspective that is missing from
 * a single bot: what does the TEAM need?
 *
 * Each bot decides its own tactics. Something has to decide that nobody is
 * holding the bed while the whole team pushes on the enemy bed. That
 * something is this, re-deciding roles on a timer.
 *
 * It issues ROLES, not steps. How to do your job stays the bot's problem.
 */
public final class TeamCoordinator {

    /** What the team needs a particular bot doing. */
    public enum Role {
        /** Stay near the bed and hold the line. */
        DEFEND,
        /** Push an enemy base. */
        RUSH,
        /** Take and hold the centre. */
        MID,
        /** Stay home, farm, buy gear. Not yet worth sending anywhere. */
        ECONOMY
    }

    /** Per-team shared tactical memory. See TeamIntel. */
    private final TeamIntel intel = new TeamIntel();

    private final Team team;

    private final Map<String, Role> roles = new HashMap<>();
    /** Which enemy each RUSH bot is walking toward, by name. */
    private final Map<String, String> rushTargets = new HashMap<>();

    private double reassignTimer;
    /** Accumulated seconds our side has held the middle of the arena. */
    private double centreHold;

    /** Holding the centre has paid off; the pressure is now about the bed. */
    private boolean pushLaunched;
    /** Seconds of mid control needed before the team converts to a push. */
    private static final double PUSH_AT_SECONDS = 12.0;
    /** Cap: long unopposed holds stop accruing. */
    private static final double HOLD_CAP = 120.0;
    /** Last hold value a DOMINANCE line was logged at (cadence gate). */
    private double holdLogged;

    /** Public read for the strategy scoreboard. */
    public double centreHold() { return centreHold; }

    /** Seconds between role re-evaluations. */
    private static final double ROLE_DURATION = 12.0;

    /** How far from the bed a known enemy counts as a threat. */
    private static final double BED_THREAT_RADIUS = 11.0;
    /** Centre-of-arena plaza radius: 12 blocks, scaled up with the arena. */
    public static double centreRadius() { return Math.max(12.0, 12.0 * com.callanix.game.Arena.scale); }

    public TeamCoordinator(Team team) {
        this.team = team;
    }

    /** Exposed so other systems can feed this team's shared memory. */
    public TeamIntel intel() { return intel; }

    /**
     * Null for a bot that received no role in the last assignment.
     */
    public Role roleOf(String botName) { return roles.get(botName); }
    public String rushTargetOf(String botName) { return rushTargets.get(botName); }

    /** True while an enemy is known to be near this team's bed. */
    public boolean bedThreatened() {
        // A team without a bed position is never considered threatened.
        return team.bedPos != null
            && intel.enemyKnownNear(team.bedPos, BED_THREAT_RADIUS);
    }

    public void tick(double dt, BedWarsGame game) {
        // Fade out anything older than its plausible window.
        intel.tick(dt);

        // Dominance to conversion: once the centre has been held long
        // enough, force an immediate re-evaluation and push.
        updateCentreHold(dt, game);
        reassignTimer -= dt;

        // The flag makes this fire once per dominance window; updateCentreHold clears it again
        // only after the hold has fallen below half the threshold.
        if (centreHold >= PUSH_AT_SECONDS && !pushLaunched) {
            pushLaunched = true;
            // Zeroing the timer makes the re-evaluation below run on this same tick, so the push
            // starts at once instead of up to 12 seconds later.
            reassignTimer = 0;
            MatchLog.get().event("DOMINANCE",
                String.format("%s held mid %.0fs - converting to a push",
                    team.name, centreHold));
        }

        // Re-evaluate on a timer, or immediately when the bed is threatened
        // and nobody is defending it.
        if (reassignTimer > 0 && !(bedThreatened() && nobodyDefending())) return;
        // The timer is reset before assigning, so an urgent reassignment caused by a threatened
        // bed also restarts the 12 second cycle.
        reassignTimer = ROLE_DURATION;
        assign(game);
    }

    /**
     * Plan the team's shared gold goal by what is MISSING, and choose the
     * bot that holds the gold for it.
     */
    private void planGold(BedWarsGame game, List<Bot> members) {
        boolean anyBow      = teamHasBow(members);
        boolean anyIronSword = false;
        boolean anyStrength = false;
        boolean anyPower    = false;   // Power I or better
        boolean anyTop      = false;   // Power III or better

        for (Bot b : members) {
            class_1661 inv = b.entity.method_31548();
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_7909() == class_1802.field_8371) anyIronSword = true;
                if (s.method_7909() == class_1802.field_8102) {
                    int p = class_1890.method_8225(class_1893.field_9103, s);
                    if (p >= 1) anyPower = true;
                    if (p >= 3) anyTop = true;
                }
                if (s.method_7909() == class_1802.field_8574) {
                    for (class_1293 e : class_1844.method_8067(s)) {
                        if (e.method_5579() == class_1294.field_5910)
                            anyStrength = true;
                    }
                }
            }
        }

        String target;
        int price;
        // Priority order: the first missing item wins, so a team without a bow saves for it before
        // anything else is considered.
        if      (!anyBow)       { target = "Bow I";       price = 3; }
        else if (!anyIronSword) { target = "Iron Sword";  price = 5; }
        else if (!anyStrength)  { target = "Strength";    price = 7; }
        else if (!anyPower)     { target = "Bow II";      price = 7; }
        else if (!anyTop)       { target = "Bow III";     price = 13; }
        // Kitted: apples.
        else                    { target = "Golden Apple"; price = 2; }

        // Keep the same holder while it is still alive, and pick a new one
        // only when it isn't.
        Bot holder = null;
        for (Bot b : members) {
            // Holders are matched by display name, so the holder is kept only while it appears
            // among the living members passed in.
            if (name(b).equals(team.goldHolder)) holder = b;
        }
        if (holder == null) {
            // The holder is whoever would get to the fight soonest, with a
            // bonus for bots already assigned to MID.
            int best = Integer.MIN_VALUE;
            // Starting from MIN_VALUE means any member wins even with a score of 0, so a holder is
            // chosen whenever members is non-empty.
            for (Bot b : members) {
                int score = assaultReadiness(b)
                    + (roles.get(name(b)) == Role.MID ? 15 : 0);
                if (score > best) { best = score; holder = b; }
            }
        }
        String holderName = holder == null ? null : name(holder);

        // Either a new target or a new holder counts as a change; Objects.equals covers a null
        // holder.
        boolean changed = !target.equals(team.goldTarget)
            || !Objects.equals(holderName, team.goldHolder);
        team.goldTarget = target;
        team.goldPrice = price;
        team.goldHolder = holderName;

        if (changed && MatchLog.isRecording()) {
            MatchLog.get().event("GOLDPLAN",
                String.format("%s saving for %s (%d gold), holder=%s, banked=%d",
                    team.name, target, price,
                    holderName == null ? "-" : holderName,
                    ChestBank.countInChest(
                        game.level(), team,
                        Currency.GOLD.item)));
        }
    }

    /**
     * Count our bots near the centre, race against the strongest rival.
     *
     * A clean hold grows it fully, a numbers lead grows it at half rate,
     * and any enemy presence without our lead drains it.
     */
    private void updateCentreHold(double dt, BedWarsGame game) {
        double radius = centreRadius();
        int mine = 0;
        int bestOther = 0;
        int othersTotal = 0;
        java.util.Map<String, Integer> byTeam = new java.util.HashMap<>();

        // Every bot counts here regardless of team; bots without an owning team are skipped.
        for (Bot b : BotManager.get().all()) {
            if (!b.entity.method_5805()) continue;
            if (!b.entity.method_24515().method_19771(
                    game.arena.centre, radius)) continue;
            Team owner = game.teamOf(b);
            if (owner == null) continue;

            if (owner == team) { mine++; continue; }
            // merge returns the updated count for that team, so bestOther tracks the largest rival
            // group seen so far.
            int n = byTeam.merge(owner.name, 1, Integer::sum);
            bestOther = Math.max(bestOther, n);
            othersTotal++;
        }

        // Captured before the update so the logging below can tell when the hold has just risen
        // from zero.
        double before = centreHold;
        if (mine > 0 && othersTotal == 0) {
            centreHold += dt;                       // clean control
        } else if (mine > 0 && mine > bestOther) {
            centreHold += dt * 0.5;                 // leading, but contested
        } else if (othersTotal > 0) {
            centreHold -= dt;                       // losing the hill
        }
        // mine == 0 and nobody there: the hold stays where it is.
        centreHold = Math.max(0, Math.min(HOLD_CAP, centreHold));

        // Push is one-way per dominance window. Only reset once the hold
        // drops well below the conversion line.
        if (centreHold < PUSH_AT_SECONDS * 0.5) pushLaunched = false;

        // One line per ~10s of change, not every tick.
        if (Math.abs(centreHold - holdLogged) >= 10.0) {
            holdLogged = centreHold;
            MatchLog.get().event("DOMINANCE",
                String.format("%s mid=%.0fs here=%d enemies=%d r=%.0f",
                    team.name, centreHold, mine, othersTotal, radius));
        }
        // Resetting the cadence mark when the hold rises from zero makes the next DOMINANCE line
        // fire after 10 seconds of fresh hold. Without this reset, a stale mark from an earlier
        // window would set that timing.
        if (before == 0 && centreHold > 0) holdLogged = 0;
    }

    private boolean nobodyDefending() {
        return !roles.containsValue(Role.DEFEND);
    }

    private void assign(BedWarsGame game) {
        List<Bot> members = livingMembers();
        if (members.isEmpty()) return;

        // Roles are rebuilt from scratch every assignment; a bot that is dead or gone simply loses
        // its entry.
        roles.clear();
        rushTargets.clear();
        List<Bot> unassigned = new ArrayList<>(members);

        // 1. DEFEND. One bot, nearest the bed, only while the bed stands and
        //    either it is threatened or the team is big enough and the match
        //    has been running for a while.
        boolean keepGuard = team.bedAlive
            && (bedThreatened()
                || (members.size() >= 3 && game.elapsedSeconds() > 40));
        if (keepGuard) {
            Bot guard = nearestTo(unassigned, team.bedPos);
            if (guard != null) {
                roles.put(name(guard), Role.DEFEND);
                unassigned.remove(guard);
            }
        }

        // 2. MID. A bot on the MID_LOCK campaign goes first; otherwise the
        //    one nearest the centre.
        if (!unassigned.isEmpty()) {
            Bot mid = null;
            for (Bot b : unassigned) {
                if (b.campaign() != null
                        && b.campaign().type() == Campaign.Type.MID_LOCK) {
                    mid = b; break;
                }
            }
            if (mid == null) mid = nearestTo(unassigned, game.arena.centre);
            if (mid != null) {
                roles.put(name(mid), Role.MID);
                unassigned.remove(mid);
            }
            // One more for a team of four or more.
            if (members.size() >= 4 && !unassigned.isEmpty()) {
                Bot mid2 = nearestTo(unassigned, game.arena.centre);
                if (mid2 != null) {
                    roles.put(name(mid2), Role.MID);
                    unassigned.remove(mid2);
                }
            }
        }

        // 3. RUSH. The rest, spread across teams not yet eliminated,
        //    nearest first.
        List<Team> targets = viableTargets(game);
        int t = 0;       // target cursor
        int onTarget = 0; // bots already sent at targets[t]
        // Only bots with enough blocks to get there and a weapon count as
        // ready to push.
        java.util.List<Bot> ready = new java.util.ArrayList<>();
        java.util.List<Bot> notReady = new java.util.ArrayList<>();
        // The split uses the same 10 block and weapon rule as isKittedForAssault.
        for (Bot b : unassigned) (isKittedForAssault(b) ? ready : notReady).add(b);

        // DOMINANCE FLIP. Centre held long enough: send up to two of the
        // best-kitted remaining bots as well, with whatever they carry.
        if (pushLaunched && !notReady.isEmpty()) {
            // Sorted by descending readiness, so remove(0) takes the best-kitted bot first.
            notReady.sort((a, b) -> Integer.compare(
                assaultReadiness(b), assaultReadiness(a)));
            int mobilise = Math.min(2, notReady.size());
            for (int i = 0; i < mobilise; i++) ready.add(notReady.remove(0));
        }

        // Nobody ready at all: the best-kitted one or two go anyway.
        if (ready.isEmpty() && !notReady.isEmpty()) {
            notReady.sort((a, b) -> Integer.compare(
                assaultReadiness(b), assaultReadiness(a)));
            int send = Math.min(2, notReady.size());
            for (int i = 0; i < send; i++) ready.add(notReady.remove(0));
        }

        // Two bots per target with a live bed, one per target without.
        for (Bot b : ready) {
            // With no team left to attack, would-be rushers stay home instead.
            if (targets.isEmpty()) { roles.put(name(b), Role.ECONOMY); continue; }
            Team target = targets.get(t % targets.size());

            roles.put(name(b), Role.RUSH);
            rushTargets.put(name(b), target.name);

            int cap = target.bedAlive ? 2 : 1;
            // Cursor arithmetic: with two live-bed targets, four ready bots go A, A, B, B. A fifth
            // bot wraps back to A through the modulo above.
            if (++onTarget >= cap) { onTarget = 0; t++; }
        }
        // 4. ECONOMY catches anyone without enough blocks or a weapon.
        //    Bots with both hold at mid instead.
        for (Bot b : notReady) {
            // Bots with blocks and a weapon can still land here when they were left out of ready;
            // these go to MID rather than ECONOMY.
            boolean ableBody = b.placer().countBlocks() >= 10;
            boolean armed    = Shop.hasAnyWeapon(b);
            roles.put(name(b), ableBody && armed ? Role.MID : Role.ECONOMY);
        }
        // After two and a half minutes, any armed ECONOMY bot moves to mid.
        if (game.elapsedSeconds() > 150) {
            for (Bot b : notReady) {
                if (roles.get(name(b)) == Role.ECONOMY
                        && Shop.hasAnyWeapon(b)) {
                    roles.put(name(b), Role.MID);
                }
            }
        }

        // Runs after roles are set, so the MID bonus in holder selection sees this round's
        // assignment.
        planGold(game, members);
    }

    /** Enough blocks to reach an enemy island and a weapon to fight with. */
    private boolean isKittedForAssault(Bot b) {
        if (b.placer().countBlocks() < 10) return false;
        return Shop.hasAnyWeapon(b);
    }

    /** How soon this bot can be walking to a fight. Higher = readier. */
    private int assaultReadiness(Bot b) {
        // Blocks are capped at 40 points, so hoarding blocks cannot outweigh a weapon plus armour.
        int score = Math.min(40, b.placer().countBlocks());
        if (Shop.hasAnyWeapon(b)) score += 20;
        score += Shop.chestplateTier(b) * 10;
        if (b.bow().hasBow()) score += 15;
        return score;
    }

    /** Teams we could plausibly attack, closest first. */
    private List<Team> viableTargets(BedWarsGame game) {
        List<Team> out = new ArrayList<>();
        for (Team t : game.arena.teams) {
            if (t == team) continue;
            if (game.isTeamEliminated(t)) continue;
            out.add(t);
        }
        // Distances are squared; this is fine for ordering targets nearest first.
        out.sort((a, b) -> Double.compare(
            a.islandCentre.method_10262(team.islandCentre),
            b.islandCentre.method_10262(team.islandCentre)));
        return out;
    }

    /** True if any member carries either of the top-gear items. */
    private boolean teamHasTopGear(List<Bot> members) {
        for (Bot b : members) {
            if (Shop.count(b, class_1802.field_8371) > 0) return true;
            if (Shop.count(b, class_1802.field_8574) > 0) return true;
        }
        return false;
    }

    private boolean teamHasBow(List<Bot> members) {
        for (Bot b : members) if (b.bow().hasBow()) return true;
        return false;
    }

    private List<Bot> livingMembers() {
        List<Bot> out = new ArrayList<>();
        for (Bot b : BotManager.get().all()) {
            if (team.isMember(name(b)) && b.entity.method_5805()) out.add(b);
        }
        return out;
    }

    private Bot nearestTo(List<Bot> candidates, class_2338 pos) {
        Bot best = null;
        double bestDist = Double.MAX_VALUE;
        for (Bot b : candidates) {
            // Squared distance; enough for picking the minimum. Ties keep the earlier candidate.
            double d = b.entity.method_24515().method_10262(pos);
            if (d < bestDist) { bestDist = d; best = b; }
        }
        return best;
    }

    private static String name(Bot b) {
        return b.entity.method_5477().getString();
    }

    /** Compact assignment summary, for the match log and dev tooling. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Role> e : roles.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
            String tgt = rushTargets.get(e.getKey());
            if (tgt != null) sb.append("->").append(tgt);
            sb.append(' ');
        }
        // trim drops the trailing space; returns an empty string when no roles are assigned.
        return sb.toString().trim();
    }
}
