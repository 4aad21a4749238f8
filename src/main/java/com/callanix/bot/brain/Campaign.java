package com.callanix.bot.brain;

import com.callanix.bot.Bot;
import com.callanix.game.Arena;
import com.callanix.game.BedWarsGame;
import com.callanix.game.Team;
import com.callanix.shop.Shop;

/**
 * An intent-level arc that spans several strategies. Where {@link BotPlan} decides <em>what to do
 * next</em> and {@link Situation} decides <em>whether to fight now</em>, a campaign decides what the
 * bot <em>believes the match is</em>.
 *
 * <p>A campaign is a small phase machine: it carries its own phase, advances it from what the bot
 * sees, and exposes the strategy, shopping profile and step overrides that the phase implies.
 */
public final class Campaign {

    public enum Type {
        /** Early all-in pressure on enemy beds. */
        RUSH_BLITZ,
        /** Win the centre island, live off it, launch from it. */
        MID_LOCK,
        /** Gear up, then a disciplined approach and a clean bed break. */
        SIEGE_ENGINEER,
        /** Fill the shell around the own bed, get a bow, then join the push. */
        FORT_AND_SNIPE
    }

    public enum ShoppingProfile {
        RUSH_MINIMAL,
        RUSH_TOOLED,
        MID_RACE,
        STANDARD,
        FORTIFIER
    }

    private final Type type;

    private int phase;
    /** Seconds since the phase last changed, so timed phases cannot stall on a bad match state. */
    private double phaseClock;
    /** Seconds since this campaign began. */
    private double clock;
    /** Bed contacts that ended with the bed still standing; reset when a bed is broken. */
    private int failedAttempts;
    /** The team whose bed we are currently in contact with, or null. */
    private String contactTeam;
    private int deathsThisCampaign;
    private int bedsBroken;
    /** Whether this bot has been near the centre since its last death. */
    private boolean midTouched;
    /** Cached flank spot for {@link #flankVictim}, or null if none was found. */
    private net.minecraft.class_2338 flankSpot;
    /** Which team the cached {@link #flankSpot} was computed for — a new victim invalidates it. */
    private String flankVictim;
    /** Reached the current flank spot (or none exists): latched true until the spot is recomputed. */
    private boolean flankReached;
    /** Which way the cached spot is offset: ±1 for an explicit side, 0 → side from a stable name hash. */
    private double flankSide;
    /** Campaign second until which recent arrow hits justify proactive rails. */
    private double railsUntil;
    /** The team whose bed we most recently broke; {@link #lastBrokenAt} is when it fell, so the pull
     *  can expire. Null = no break yet. */
    private String lastBrokenTeam;
    /**
     * Starts far in the past so the follow-up pull in targetBias stays off until a bed is actually
     * broken.
     */
    private double lastBrokenAt = -999.0;

    public Campaign(Type type) { this.type = type; }

    public Type type() { return type; }

    // ------------------------------------------------------------------ progression

    public void tick(double dt, Bot bot, BedWarsGame game, Team team) {
        clock += dt;
        phaseClock += dt;
        // Two arrow hits in 25s: keep building rails proactively for the next minute.
        BotMemory mem = bot.memory();
        if (mem.arrowHitsWithin(25.0) >= 2) railsUntil = clock + 60.0;
        // Within 12 blocks of the centre counts as having touched mid.
        if (bot.entity.method_24515().method_10262(game.arena.centre) <= 144.0) midTouched = true;

        // Leaving a bed contact while that bed still stands counts as one failed attempt.
        if (contactTeam != null) {
            Team target = null;
            // The last team with a matching name wins; if none matches, target is null and the
            // contact is dropped below.
            for (Team t : game.arena.teams) if (t.name.equals(contactTeam)) target = t;
            boolean atBed = target != null && target.bedPos != null
                    && bot.entity.method_24515().method_19771(target.bedPos, 12);
            if (target != null && target.bedAlive) {
                if (!atBed) {
                    // Clearing contactTeam right after the increment means leaving once adds one,
                    // not one per tick while away.
                    failedAttempts++;   // left the bed standing: a real failure, counted ONCE
                    if (com.callanix.diag.MatchLog.isRecording()) com.callanix.diag.MatchLog.get().event("ATTEMPT_FAILED",
                            String.format("%s left %s's bed standing (hp=%.0f failed=%d)", bot.entity.method_5477().getString(),
                                    contactTeam, bot.entity.method_6032(), failedAttempts));
                    contactTeam = null;   // the next contact starts a fresh attempt
                }
            } else {
                contactTeam = null;       // bed down / team gone
            }
        }

        int before = phase;
        switch (type) {
            case RUSH_BLITZ -> tickRushBlitz(bot);
            case MID_LOCK -> tickMidLock(bot, game, team);
            case SIEGE_ENGINEER -> tickSiege(bot, game, team);
            case FORT_AND_SNIPE -> tickFort(bot, game, team);
        }
        // Only one transition can happen per tick, since each tickX reads the phase once through
        // its switch.
        if (phase != before) {
            phaseClock = 0;
            // One log line per phase transition, with the death/failure context.
            if (com.callanix.diag.MatchLog.isRecording()) com.callanix.diag.MatchLog.get().event("CAMPAIGN",
                    String.format("%s %s -> %s (deaths=%d failed rushes=%d, t+%.0fs)",
                            bot.entity.method_5477().getString(), type, phaseName(),
                            deathsThisCampaign, failedAttempts, clock));
        }
    }

    /** BLITZ until time or failed attempts call for TOOLED; WARPATH once deaths or time run out. */
    private void tickRushBlitz(Bot bot) {
        switch (phase) {
            case 0 -> {
                // The death check runs after this, so a bot with 3 deaths goes straight from BLITZ
                // to WARPATH within one tick.
                if (phaseClock > 100 || failedAttempts >= 2) { phase = 1; }
                if (deathsThisCampaign >= 3) phase = 2;
            }
            // TOOLED ends on enough deaths, or after 150s at the latest.
            case 1 -> { if (deathsThisCampaign >= 3 || phaseClock > 150) phase = 2; }
            default -> {}
        }
    }

    /** RACE to mid, HOLD it, GOLD_RUN for a bow, TERROR once armed, CONVERT late. */
    private void tickMidLock(Bot bot, BedWarsGame game, Team team) {
        double mid = bot.entity.method_24515().method_10262(game.arena.centre);
        boolean equipped = bot.bow().hasBow();
        int gold = Shop.count(bot, com.callanix.shop.Currency.GOLD.item);
        switch (phase) {
            case 0 -> { if (mid <= 100) phase = 1; }   // within 10 blocks of the centre
            case 1 -> {
                if (equipped) phase = 3;
                else if (gold >= 3) phase = 2;
                else if (mid > 900 && phaseClock > 8) phase = 0;   // pushed off mid: race back
            }
            // A GOLD_RUN whose gold was spent elsewhere, with no bow bought, drops back to HOLD.
            case 2 -> { if (equipped) phase = 3; else if (gold < 3) phase = 1; }
            case 3 -> {
                if (convertTime(game, team)) phase = 4;
                // Bow lost: back to holding.
                else if (!equipped) phase = 1;
            }
            default -> {}
        }
    }

    /** KIT until armed with enough blocks, APPROACH, CLEANUP while a bedless enemy remains. */
    private void tickSiege(Bot bot, BedWarsGame game, Team team) {
        switch (phase) {
            case 0 -> {
                boolean armed = Shop.hasAnyWeapon(bot);
                boolean kitted = armed && bot.placer().countBlocks() >= 24;
                if (kitted || phaseClock > 50) phase = 1;
            }
            case 1 -> { if (bedlessEnemyExists(game, team)) phase = 2; }
            // CLEANUP is the only phase past 1, so the default branch is CLEANUP.
            default -> { if (!bedlessEnemyExists(game, team)) phase = 1; }   // no bedless enemy left: approach again
        }
    }

    /** FORT until the shell is filled (or time runs out), SORTIE until armed, OVERWATCH, then JOIN. */
    private void tickFort(Bot bot, BedWarsGame game, Team team) {
        switch (phase) {
            case 0 -> {
                boolean walled = ownShellFilled(game, team) >= 10;
                // Uses the campaign clock, not phaseClock. FORT always lasts at least 90s, and
                // never more than 160s.
                if ((walled && clock > 90) || clock > 160) phase = 1;
            }
            case 1 -> { if (bot.bow().hasBow()) phase = 2; }
            case 2 -> { if (convertTime(game, team)) phase = 3; }
            default -> {}
        }
    }

    /** Late in the campaign, or at most one enemy team left alive. */
    private boolean convertTime(BedWarsGame game, Team team) {
        if (clock > 330) return true;
        int live = 0;
        // Teams are compared by identity, so the bot's own team is never counted.
        for (Team t : game.arena.teams) if (t != team && !game.isTeamEliminated(t)) live++;
        return live <= 1;
    }

    private static boolean bedlessEnemyExists(BedWarsGame game, Team team) {
        for (Team t : game.arena.teams) {
            // A bedless team with no members is skipped, so an empty slot never holds a siege in
            // CLEANUP.
            if (t != team && !game.isTeamEliminated(t) && !t.bedAlive && !t.members().isEmpty()) return true;
        }
        return false;
    }

    private static int ownShellFilled(BedWarsGame game, Team team) {
        int filled = 0;
        for (net.minecraft.class_2338 p : com.callanix.game.BedDefence.shellPlan(team)) {
            if (!game.level().method_8320(p).method_26215()) filled++;
        }
        return filled;
    }

    // ------------------------------------------------------------------ the three seams

    /** The strategy this campaign commits the squad to right now. */
    public Strategy desiredStrategy() {
        return switch (type) {
            case RUSH_BLITZ -> phase <= 1 ? Strategy.FAST_RUSH : Strategy.GEAR_THEN_PUSH;
            case MID_LOCK -> phase <= 3 ? Strategy.CONTROL_MID : Strategy.GEAR_THEN_PUSH;
            case SIEGE_ENGINEER -> Strategy.GEAR_THEN_PUSH;
            case FORT_AND_SNIPE -> phase <= 2 ? Strategy.TURTLE_TECH : Strategy.GEAR_THEN_PUSH;
        };
    }

    /** What the shop should prioritise for this campaign and phase. */
    public ShoppingProfile shoppingProfile() {
        return switch (type) {
            case RUSH_BLITZ -> phase == 0 ? ShoppingProfile.RUSH_MINIMAL
                    : phase == 1 ? ShoppingProfile.RUSH_TOOLED : ShoppingProfile.STANDARD;
            case MID_LOCK -> phase == 0 ? ShoppingProfile.MID_RACE : ShoppingProfile.STANDARD;
            case SIEGE_ENGINEER -> ShoppingProfile.STANDARD;
            case FORT_AND_SNIPE -> phase <= 1 ? ShoppingProfile.FORTIFIER : ShoppingProfile.STANDARD;
        };
    }

    /** Whether gold at the centre is worth collecting for this campaign and phase. */
    public boolean caresAboutMidGold() {
        return switch (type) {
            case RUSH_BLITZ -> phase >= 2;        // BLITZ/TOOLED ignore mid gold
            case MID_LOCK -> true;
            case SIEGE_ENGINEER -> true;
            case FORT_AND_SNIPE -> phase >= 1;    // not while still filling the shell
        };
    }

    /** A step that overrides the plan while the campaign wants something else; null to stay out of the way. */
    public BotPlan.Step overrideStep(Bot bot, BedWarsGame game, Team team, BotPlan plan) {
        int gold = Shop.count(bot, com.callanix.shop.Currency.GOLD.item);
        boolean bow = bot.bow().hasBow();
        switch (type) {
            case RUSH_BLITZ -> {
                // A rusher with blocks goes for the bed, unless it stands at its own counter with
                // bronze to spend and few blocks.
                boolean idleRich = team.shopPos != null
                        && bot.entity.method_24515().method_19771(team.shopPos, 6)
                        && com.callanix.shop.Shop.count(bot, com.callanix.shop.Currency.BRONZE.item) >= 4
                        && bot.placer().countBlocks() < 40;
                // The blitz phase always commits to the bed, or to mid first if the target is far;
                // idleRich stops it from leaving a counter while it still has bronze to spend and
                // few blocks.
                if (phase == 0 && bot.placer().countBlocks() >= 10 && !idleRich) return
                        transitViaMid(bot, game, plan) ? BotPlan.Step.GATHER_MID : BotPlan.Step.PUSH_BED;
                // TOOLED and WARPATH only steer toward mid. Otherwise they return null and leave
                // the plan alone.
                if (phase >= 1 && bot.placer().countBlocks() >= 10
                        && transitViaMid(bot, game, plan)) return BotPlan.Step.GATHER_MID;
            }
            case MID_LOCK -> {
                // Cases have no fall-through because they are arrow-form, so each type returns
                // null here if its condition fails.
                if (phase == 2 && gold >= 3 && !bow) return BotPlan.Step.SHOP;
            }
            case FORT_AND_SNIPE -> {
                if (phase == 1) {
                    if (gold >= 3 && !bow) return BotPlan.Step.SHOP;
                    if (bot.placer().countBlocks() >= 28) return BotPlan.Step.GATHER_MID;
                }
            }
            case SIEGE_ENGINEER -> {}
        }
        return null;
    }

    /**
     * Should the route to the plan's target pass through the centre first? Only while mid has not
     * been touched since the last death and the target island is far away.
     */
    private boolean transitViaMid(Bot bot, BedWarsGame game, BotPlan plan) {
        if (midTouched || plan == null || plan.targetTeam() == null) return false;
        for (Team t : game.arena.teams) {
            if (!t.name.equals(plan.targetTeam()) || t.islandCentre == null) continue;
            // 4900 is 70 squared. The loop returns on the first team that matches by name and has
            // an island centre.
            return bot.entity.method_24515().method_10262(t.islandCentre) > 4900;   // > 70 blocks away
        }
        return false;
    }

    /** Exempt the bot from fortifier duty while the campaign needs it elsewhere. */
    public boolean skipFortifyDuty() {
        // BLITZ/TOOLED rushers, and MID_LOCK before CONVERT.
        if (type == Type.RUSH_BLITZ) return phase <= 1;
        return type == Type.MID_LOCK && phase <= 3;
    }

    /** Rail proactively because archers recently hit us. */
    public boolean wantsProactiveRails() { return clock < railsUntil; }

    /** Approach the bed on top instead of pillaring the island under it. */
    public boolean wantsHighApproach() {
        return switch (type) {
            case RUSH_BLITZ -> phase >= 1;                       // TOOLED and WARPATH
            case MID_LOCK -> phase >= 4;                         // CONVERT only
            case SIEGE_ENGINEER -> true;
            case FORT_AND_SNIPE -> phase >= 3;                   // JOIN only
        };
    }

    /** Approach the bed from the side rather than straight from mid. */
    public boolean wantsFlankApproach() {
        if (type == Type.RUSH_BLITZ) return phase >= 1;
        return type == Type.SIEGE_ENGINEER && phase >= 1;
    }

    /**
     * A standing spot on the victim island, offset to one side of the line from mid, scanned inward
     * from the island's edge until floor and headroom exist. Cached per victim and side; null once
     * reached or when no spot exists, so the caller falls back to the direct approach.
     */
    public net.minecraft.class_2338 flankGoal(Bot bot, Team victim, Arena arena) { return flankGoal(bot, victim, arena, 0.0); }

    public net.minecraft.class_2338 flankGoal(Bot bot, Team victim, Arena arena, double overrideSide) {
        if (victim.islandCentre == null) return null;
        // A different explicit side re-routes; otherwise the cached spot stands.
        if (victim.name.equals(flankVictim) && (overrideSide == 0 || overrideSide == flankSide)) {
            if (flankReached) return null;
            // Five blocks counts as arrived; once latched, this victim gets no flank spot until a
            // death or a new victim or side resets it.
            if (bot.entity.method_24515().method_19771(flankSpot, 5)) { flankReached = true; return null; }
            return flankSpot;
        }
        flankSide = overrideSide;
        flankVictim = victim.name;
        flankReached = false;
        // Direction from the victim island toward the arena centre.
        double dx = arena.centre.method_10263() - victim.islandCentre.method_10263();
        double dz = arena.centre.method_10260() - victim.islandCentre.method_10260();
        // Clamped so a victim island sitting on the arena centre does not divide by zero; the
        // offset direction is then arbitrary.
        double hl = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        // Deterministic left/right per bot name, so a squad spreads around the bed.
        double side = overrideSide != 0 ? overrideSide
                : (bot.entity.method_5477().getString().hashCode() & 1) == 0 ? 1 : -1;
        // Step the offset inward until floor and clearance exist.
        int off = (int) Math.round(Math.max(8, victim.homeRadius * 0.9));
        net.minecraft.class_1937 lvl = bot.entity.method_37908();
        net.minecraft.class_2338 spot = null;
        for (int o = 0; o <= off && spot == null; o++) {
            // Scans from the full offset inward: d runs from off down to 0, so the first usable
            // spot is the one farthest out to the side.
            int d = off - o;
            net.minecraft.class_2338 cand = victim.islandCentre.method_10069(
                    (int) Math.round(-dz / hl * d * side), 0, (int) Math.round(dx / hl * d * side));
            for (int y = 2; y >= -3 && spot == null; y--) {   // from two above to three below the centre height
                net.minecraft.class_2338 c = cand.method_10086(y);
                if (lvl.method_8320(c).method_26215() && lvl.method_8320(c.method_10084()).method_26215()
                        && com.callanix.bot.motor.Navigator.isFloor(lvl, c.method_10074())) spot = c;
            }
        }
        flankSpot = spot;
        // Caching null with flankReached set stops the scan from being repeated every tick for an
        // island that has no spot.
        if (spot == null) { flankReached = true; return null; }   // no usable spot: go direct from now on
        if (bot.entity.method_24515().method_19771(flankSpot, 5)) { flankReached = true; return null; }
        return spot;
    }

    /**
     * Nudge the raid scorer toward or away from a team based on memory and the campaign. Soft by
     * design: a bias, not a veto.
     */
    public double targetBias(Team t, BotMemory mem, boolean hasPickaxe, double dist) {
        double b = 0;
        // Positive bias pulls toward a team and negative pushes away. The terms just add: open,
        // walled and pickaxe-less comes to 14 - 12 = +2.
        if (mem.rememberedOpen(t.name, 120)) b += 14;            // recently seen open
        // Remembered walls count against the team, much less so with a pickaxe.
        if (mem.rememberedWalled(t.name, 120)) b += hasPickaxe ? -3 : -12;
        if (mem.deathsNear(t.name, 90) >= 2) b -= 10;            // recent deaths there
        // Siege CLEANUP goes after bedless teams.
        if (type == Type.SIEGE_ENGINEER && phase == 2 && !t.bedAlive) b += 10;
        // Follow up on the team whose bed we just broke; the pull expires after 15s.
        if (!t.bedAlive && t.name.equals(lastBrokenTeam) && mem.clock() - lastBrokenAt < 15) b += 16;
        // Early rushers prefer nearer targets.
        if (type == Type.RUSH_BLITZ && phase <= 1) b -= dist * 0.25;
        return b;
    }

    // ------------------------------------------------------------------ feedback from the senses

    /** Records contact with a team's bed. True when this is a new contact (a different team). */
    public boolean noteBedContact(String teamName) {
        // Re-noting the same team returns false and keeps the attempt running; a different team
        // replaces it without counting a failure.
        boolean fresh = !teamName.equals(contactTeam);
        contactTeam = teamName;
        return fresh;
    }

    public void noteDeath() {
        deathsThisCampaign++;
        // Resetting flankVictim forces the next flankGoal to recompute, even for the same victim
        // and side.
        midTouched = false;
        flankVictim = null;
        contactTeam = null;
    }

    public void noteBedBroken(String teamName) {
        bedsBroken++;
        failedAttempts = 0;
        lastBrokenTeam = teamName;
        // Zero only matters when no time is given; the two-argument overload overwrites it with
        // the real time right away.
        lastBrokenAt = 0.0;
    }

    /** Remember who, and when it fell, so the follow-up pull in {@link #targetBias} can expire. */
    public void noteBedBroken(String teamName, double nowSeconds) {
        noteBedBroken(teamName);
        lastBrokenAt = nowSeconds;
    }

    public String phaseName() {
        return switch (type) {
            case RUSH_BLITZ -> phase == 0 ? "BLITZ" : phase == 1 ? "TOOLED" : "WARPATH";
            case MID_LOCK -> phase == 0 ? "RACE" : phase == 1 ? "HOLD" : phase == 2 ? "GOLD_RUN"
                    : phase == 3 ? "TERROR" : "CONVERT";
            case SIEGE_ENGINEER -> phase == 0 ? "KIT" : phase == 1 ? "APPROACH" : "CLEANUP";
            case FORT_AND_SNIPE -> phase == 0 ? "FORT" : phase == 1 ? "SORTIE"
                    : phase == 2 ? "OVERWATCH" : "JOIN";
        };
    }
}
