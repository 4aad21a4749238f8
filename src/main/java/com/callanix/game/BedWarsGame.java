/*
 * Runs one Bed Wars match: each tick() call adds 0.05 s of match time, advances the clock (acts,
 * timed bed destruction, timeout), drops currency from generators, lets team commanders digest bot
 * sightings, then walks every teamed bot through respawn handling, shopping and banking, step and
 * goal choice, enemy bed mining, own bed walling and small tactics before checking for a winner.
 * Per-bot state lives in maps keyed by bot name, per-block state in maps keyed by position. Deaths
 * arrive from the void check in tick or from onFatalDamage, bed breaks from onBlockBroken.
 */
package com.callanix.game;

import com.callanix.CallaNix;
import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.brain.BotMemory;
import com.callanix.bot.brain.BotPlan;
import com.callanix.bot.brain.Personality;
import com.callanix.bot.brain.Situation;
import com.callanix.bot.brain.SituationAssessor;
import com.callanix.bot.brain.Strategy;
import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.Perception;
import com.callanix.bot.motor.BlockPlacer;
import com.callanix.bot.motor.MovementController;
import com.callanix.bot.motor.Navigator;
import com.callanix.diag.MatchLog;
import com.callanix.diag.TickProfile;
import com.callanix.game.strategy.Approach;
import com.callanix.game.strategy.Assignment;
import com.callanix.game.strategy.TeamCommander;
import com.callanix.game.strategy.TeamProfile;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1665;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2742;
import net.minecraft.class_2744;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the match itself: team-based resource generators, death handling with a
 * timed respawn, bed breaking, elimination and victory detection.
 */
public final class BedWarsGame {

    /**
     * Generator periods in ticks at the base rate of 0.05 s per tick: bronze every 15 ticks (0.75
     * s), team iron every 183 (about 9.2 s), centre gold every 450 (22.5 s). runGenerators divides
     * the two team periods by generatorShare, with floors of 4 and 20 ticks.
     */
    private static final int BRONZE_INTERVAL_TICKS = 15;
    private static final int IRON_INTERVAL_TICKS = 183;
    private static final int MID_GOLD_INTERVAL_TICKS = 450;
    /**
     * Seconds a dead bot stays parked in spectator mode at its spawn while its bed stands;
     * handleDeathAndRespawn lowers it by 0.05 per tick, so about 120 ticks.
     */
    private static final double RESPAWN_DELAY_SECONDS = 6.0;

    public final Arena arena;
    private final class_3218 level;
    private final MinecraftServer server;

    /**
     * Keyed by bot name and filled only by assign; registerDeath and breakBed drop entries on
     * final kills. Humans are resolved through GameManager instead.
     */
    private final Map<String, Team> teamByBot = new HashMap<>();
    // name -> seconds until respawn.
    private final Map<String, Double> respawnTimers = new HashMap<>();
    // Per-bot throttle for the goal-selection pass.
    private final Map<String, Double> goalRefreshTimers = new HashMap<>();
    /**
     * Seconds a bot has spent within 6 blocks of a live enemy bed with nothing breakable in reach;
     * past 6 s updateBedBreaking drops the plan. Cleared when the bot finds a block to mine or is
     * near no enemy bed.
     */
    private final Map<String, Double> bedStuckTimers = new HashMap<>();
    // Cooldown before a bot may use the team chest again.
    private final Map<String, Double> bankCooldowns = new HashMap<>();
    /**
     * Seconds until a bot standing at its shop may buy again; counted down only while it stays
     * within 4.5 blocks of the counter, and set to a random 0.83 to 1.58 s after each purchase.
     */
    private final Map<String, Double> purchaseCooldowns = new HashMap<>();
    /**
     * Shared record of breached and contested shell spots and builder rest times; ticked once per
     * game tick from tick() and read by the defence and step logic.
     */
    private final BedDefence bedDefence = new BedDefence();
    /**
     * One commander per team name, created lazily by commanderFor.
     */
    private final Map<String, TeamCommander> commanders = new HashMap<>();
    // Presets already handed out this match, so teams do not all roll the same one.
    private final List<TeamProfile.Preset> presetsUsed = new ArrayList<>();
    /**
     * Seeded from the nanosecond clock, so doctrine rolls differ between matches; shared by every
     * commander that commanderFor creates.
     */
    private final HumanRandom strategyRng = new HumanRandom(System.nanoTime());
    // Which team placed each block still standing.
    private final Map<class_2338, String> placedByTeam = new HashMap<>();

    /** Per-bot stats for the match-end report. */
    public static final class Stats {
        public int deaths;
        /**
         * Counted in addition to deaths, so deaths already includes every void death.
         */
        public int voidDeaths;
        /**
         * Credited to the named killer, including the recent attacker of a bot that fell into the
         * void.
         */
        public int kills;
        /**
         * Raised only in onBlockBroken; beds removed by the clock credit nobody.
         */
        public int bedsBroken;
        public int blocksPlaced;
    }
    /**
     * Filled on demand by statsFor, so any name looked up, even one that never played, gets an
     * all-zero entry.
     */
    private final Map<String, Stats> stats = new HashMap<>();

    public Stats statsFor(String name) {
        return stats.computeIfAbsent(name, k -> new Stats());
    }

    /** The plan step a bot is on right now, for the leaderboard. */
    public String goalKindOf(String name) {
        BotPlan plan = plans.get(name);
        // A missing plan or a plan with no step reads as "-".
        return plan == null || plan.step() == null ? "-" : plan.step().name();
    }

    /** The overall plan name a bot is on right now, for the leaderboard. */
    public String strategyOf(String name) {
        BotPlan plan = plans.get(name);
        return plan == null || plan.strategy() == null ? "-" : plan.strategy().name();
    }

    /** All bot stats, for the match report. */
    public Map<String, Stats> allStats() {
        // Returns the live map itself, so the caller sees later updates.
        return stats;
    }
    /**
     * Registered human names. Their presence decides the player doctrine in commanderFor, keeps a
     * bedless team alive in isTeamEliminated, and routes humans through the void rescue and void
     * kill instead of the bot death path.
     */
    private final Set<String> humanPlayers = new HashSet<>();

    /**
     * Ticks since the match began; generator periods and the one-off item cleanup at tick 5 are
     * taken against it.
     */
    private int tickCounter;
    private boolean finished;
    /**
     * Match time in seconds, raised by 0.05 per tick; every timer, act, cutoff and log timestamp
     * in this class reads it.
     */
    private double elapsedSeconds;

    public BedWarsGame(MinecraftServer server, class_3218 level, Arena arena) {
        this.server = server;
        this.level = level;
        this.arena = arena;
        // Hands the arena's void level to Navigator through a static call before any bot moves, so
        // route finding treats lower ground as lethal.
        Navigator.setLethalBelow(arena.voidLevel());
        // Starts fresh per-phase timing tallies that tick() adds to.
        TickProfile.reset();
    }

    // Match time at which each bot's current life began, for the death log.
    private final Map<String, Double> aliveSince = new HashMap<>();

    public void registerHumanPlayer(String name) {
        // Registration must come before the first commanderFor call for the first team if that
        // team is to play the player's doctrine, because a commander is built once and then kept.
        humanPlayers.add(name);
    }

    public boolean isHuman(String name) {
        return humanPlayers.contains(name);
    }

    public boolean isFinished() {
        return finished;
    }

    public Team teamOf(Bot bot) {
        return teamByBot.get(bot.entity.method_5477().getString());
    }

    public void assign(Bot bot, Team team) {
        // The bot's name is the key for every per-bot map here; aliveSince starts at the current
        // match time so the death log can report how long this life lasted.
        teamByBot.put(bot.entity.method_5477().getString(), team);
        team.addMember(bot.entity.method_5477().getString());
        bot.setTeamName(team.name);
        aliveSince.put(bot.entity.method_5477().getString(), elapsedSeconds);
    }

    // Match clock: acts shape the game, and eventually beds fall.
    private MatchClock.Act act = MatchClock.Act.I;
    /**
     * Each flag makes its event fire once per match even though tickClock runs every tick.
     */
    private boolean bedWarningGiven;
    private boolean bedsDestroyedByClock;

    public MatchClock.Act act() {
        return act;
    }

    /** Advances the match clock: act transitions, the bed-destruction event and the timeout. */
    private void tickClock() {
        // An act change is announced and logged once, when actAt returns a different act from the
        // stored one.
        MatchClock.Act now = MatchClock.actAt(elapsedSeconds);
        if (now != act) {
            act = now;
            broadcast("\u00a76\u00a7lACT " + act + " \u00a77- " + MatchClock.format(elapsedSeconds));
            if (MatchLog.isRecording()) {
                MatchLog.get().event("ACT", act
                        + " at " + MatchClock.format(elapsedSeconds));
            }
        }
        // The warning fires once, at 1620 s (27 minutes) of match time.
        if (!bedWarningGiven && elapsedSeconds >= 1620) {
            bedWarningGiven = true;
            broadcast("\u00a7c\u00a7lAll beds will be destroyed in one minute!");
        }
        // Breaks every standing bed through breakBed with "the clock" as breaker and no breaker
        // team, so no one's bedsBroken rises while members waiting to respawn are eliminated
        // there.
        if (!bedsDestroyedByClock && elapsedSeconds >= MatchClock.BED_DESTRUCTION_AT) {
            bedsDestroyedByClock = true;
            for (Team team : arena.teams) {
                if (team.bedAlive) {
                    breakBed(team, "the clock", null);
                }
            }
            broadcast("\u00a7c\u00a7lBED DESTRUCTION - no more respawns for anyone.");
        }
        // Timeout: the winner is the team with most beds broken, then most kills.
        if (elapsedSeconds >= MatchClock.MATCH_END_AT && !finished) {
            Team best = null;
            int bestScore = Integer.MIN_VALUE;
            for (Team team : arena.teams) {
                if (isTeamEliminated(team)) {
                    continue;
                }
                int beds = 0;
                int kills = 0;
                for (String member : team.members()) {
                    Stats st = statsFor(member);
                    beds += st.bedsBroken;
                    kills += st.kills;
                }
                int score = beds * 100 + kills;
                if (score > bestScore) {
                    bestScore = score;
                    best = team;
                }
            }
            // Set before the broadcast, so tick() returns right after tickClock on this tick and
            // on every later call.
            finished = true;
            broadcast(best == null
                    ? "\u00a76\u00a7lGAME OVER - draw (time)."
                    : "\u00a76\u00a7lGAME OVER - " + best.chatColour() + best.name
                            + "\u00a76 wins on time.");
        }
    }

    public void tick() {
        // Once finished, every later call does nothing.
        if (finished) {
            return;
        }
        tickCounter++;
        // Each call is counted as one twentieth of a second.
        elapsedSeconds += 0.05;
        tickClock();
        // The timeout inside tickClock may have just ended the match; nothing else runs after
        // that.
        if (finished) {
            return;
        }

        // Humans who drop below the void line while their bed stands are put back at base.
        if (tickCounter % 10 == 0) {
            // Every 10 ticks, a living, non-spectating human more than one block below the void
            // level is placed back at base while his team's bed stands; killHumansInVoid handles
            // the bedless case.
            for (class_3222 p : server.method_3760().method_14571()) {
                String pn = p.method_5477().getString();
                if (!isHuman(pn) || !p.method_5805() || p.method_7325()
                        || p.method_23318() >= arena.voidLevel() - 1) {
                    continue;
                }
                Team t = teamNamed(GameManager.get().teamNameOf(pn));
                if (t != null && t.bedAlive) {
                    GameManager.get().placePlayerAtBase(p, t, level);
                }
            }
        }

        // Clear item entities left over around the arena shortly after the start.
        if (tickCounter == 5) {
            // One time only: removes every item entity in a box 132 blocks wide, reaching 16 below
            // and 28 above the arena centre.
            class_238 box = new class_238(
                    arena.centre.method_10263() - 66, arena.centre.method_10264() - 16,
                    arena.centre.method_10260() - 66, arena.centre.method_10263() + 66,
                    arena.centre.method_10264() + 28, arena.centre.method_10260() + 66);
            for (class_1542 item : level.method_18467(class_1542.class, box)) {
                item.method_31472();
            }
        }

        // Generators and the bed-defence bookkeeping are timed together as one phase.
        long t0 = System.nanoTime();
        runGenerators();
        bedDefence.tick(0.05);
        TickProfile.addPhase("generators", System.nanoTime() - t0);
        t0 = System.nanoTime();
        // Coordination runs before the per-bot pass, so focus targets and assignments used below
        // already include this tick's sightings.
        updateCoordination();
        TickProfile.addPhase("commanders", System.nanoTime() - t0);

        // Iterates a copy because registerDeath and breakBed can remove bots from BotManager
        // during the pass.
        for (Bot bot : new ArrayList<>(BotManager.get().all())) {
            Team team = teamOf(bot);
            // Bots never passed to assign take no part in match logic.
            if (team == null) {
                continue;
            }

            long tb = System.nanoTime();
            // A bot that is parked, counting down, or respawned on this very tick gets no AI until
            // the next tick.
            if (handleDeathAndRespawn(bot, team)) {
                TickProfile.addPhase("respawn", System.nanoTime() - tb);
                continue; // dead or waiting to respawn - no AI yet.
            }

            // A bot that is alive must never be stuck invulnerable or in spectator mode.
            if (bot.entity.method_5655() || bot.entity.method_7325()) {
                // Clears invulnerability, sets survival mode and zeroes the post-hit
                // invulnerability counter, logging the repair when recording.
                bot.entity.method_5684(false);
                bot.entity.method_7336(class_1934.field_9215);
                bot.entity.field_6008 = 0;
                if (MatchLog.isRecording()) {
                    MatchLog.get().event("REPAIR", String.format(
                            "%s was alive but invulnerable/spectator; reset to survival",
                            bot.entity.method_5477().getString()));
                }
            }
            // The per-bot order matters: shopping and goal choice set steps and roam goals first;
            // bed breaking may then take a held position; bed defence may replace the roam goal;
            // tactics skip their turn while mining from a held position.
            long ts = System.nanoTime();
            updateShopping(bot, team);
            long tg = System.nanoTime();
            updateGoal(bot, team);
            long tk = System.nanoTime();
            updateBedBreaking(bot, team);
            updateBedDefence(bot, team);
            long tt = System.nanoTime();
            updateTactics(bot, team);
            long te = System.nanoTime();
            TickProfile.addPhase("shopping", tg - ts);
            TickProfile.addPhase("goal", tk - tg);
            TickProfile.addPhase("bed", tt - tk);
            TickProfile.addPhase("tactics", te - tt);
        }

        // Both run after every bot has acted, so a team eliminated this tick is judged on the same
        // tick.
        killHumansInVoid();
        checkWinCondition();
    }

    /** Kills human players whose bed is gone and who have fallen below the void level. */
    private void killHumansInVoid() {
        // Unlike the rescue at the top of tick, this runs every tick and triggers as soon as a
        // human is below the void level itself.
        for (String name : humanPlayers) {
            class_3222 p = server.method_3760().method_14566(name);
            if (p == null || !p.method_5805() || p.method_7325()) {
                continue;
            }
            if (p.method_23318() >= arena.voidLevel()) {
                continue;
            }
            // While the bed stands, the rescue at the top of the tick puts the human back at base.
            Team t = teamNamed(GameManager.get().teamNameOf(name));
            // A human whose team cannot be found is killed as well.
            if (t != null && t.bedAlive) continue;
            // 1000 damage is fifty times the 20 health this class gives on respawn.
            p.method_5643(p.method_48923().method_48829(), 1000f);
        }
    }

    /**
     * Records which team built a block; a null team leaves any earlier owner in place.
     * onBlockBroken removes the entry when the block goes.
     */
    public void notePlaced(class_2338 pos, String teamName) {
        if (teamName != null) {
            placedByTeam.put(pos.method_10062(), teamName);
        }
    }

    public String builderOf(class_2338 pos) {
        // Null when the block was never noted or has since been broken.
        return placedByTeam.get(pos);
    }

    /** The coordination brain for a side, created on first use. */
    public TeamCommander commanderFor(Team team) {
        // The profile is fixed on first call; later changes to humanPlayers do not reach a
        // commander already made.
        return commanders.computeIfAbsent(team.name, k -> {
            // With humans present, the first team plays the doctrine chosen for the
            // player's side; the other teams roll a preset.
            boolean playerTeam = !humanPlayers.isEmpty()
                    && team == arena.teams.get(0);
            // The player's side is the first team in arena.teams, and only while at least one
            // human is registered.
            TeamProfile profile = playerTeam
                    ? TeamProfile.fromDoctrine(
                            GameManager.get().doctrineFor(team, true), strategyRng)
                    : TeamProfile.roll(strategyRng, presetsUsed);
            // Every chosen preset is recorded, the player's included, and the list is passed to
            // later rolls.
            presetsUsed.add(profile.preset);
            CallaNix.LOGGER.info("[BedWars] {} plays {}", team.name, profile);
            if (MatchLog.isRecording()) {
                MatchLog.get()
                        .event("DOCTRINE", team.name + " " + profile);
            }
            return new TeamCommander(team, profile, strategyRng);
        });
    }

    private void updateCoordination() {
        // First pass: every teamed bot reports each sighting its perception currently holds to its
        // own team's commander.
        for (Bot bot : BotManager.get().all()) {
            Team team = teamOf(bot);
            if (team == null) continue;
            TeamCommander commander = commanderFor(team);
            for (Perception.Sighting sighting : bot.perception().visible()) {
                commander.observe(bot, sighting, this);
            }
        }
        // Second pass: each commander ticks by 0.05 s, then hands each member its focus target;
        // members with no live bot are skipped.
        for (Team team : arena.teams) {
            TeamCommander commander = commanderFor(team);
            commander.tick(0.05, this);
            for (String member : team.members()) {
                Bot b = botNamed(member);
                if (b != null) b.setFocusTarget(commander.focusTargetFor(member));
            }
        }
    }

    private Bot botNamed(String name) {
        for (Bot b : BotManager.get().all()) {
            // Linear search by name over all managed bots; null once the bot is gone, for example
            // after a final kill.
            if (b.entity.method_5477().getString().equals(name)) return b;
        }
        return null;
    }

    private void runGenerators() {
        for (Team team : arena.teams) {
            // The bronze period shrinks with team size but never below 4 ticks: a share of 2 gives
            // 15/2 = 7 ticks, a share of 4 gives 3, raised to 4.
            int interval = Math.max(4, BRONZE_INTERVAL_TICKS / generatorShare(team));
            if (tickCounter % interval == 0) {
                spawnItem(team.generatorPos, new class_1799(Currency.BRONZE.item, 1));
            }
        }
        for (Team team : arena.teams) {
            // Team iron uses the same share with a 20 tick floor: share 2 gives 183/2 = 91 ticks.
            // A team without an iron generator gets its iron at the bronze spot.
            int interval = Math.max(20, IRON_INTERVAL_TICKS / generatorShare(team));
            if (tickCounter % interval == 0) {
                class_2338 ironAt = team.ironGeneratorPos != null
                        ? team.ironGeneratorPos : team.generatorPos;
                spawnItem(ironAt, new class_1799(Currency.IRON.item, 1));
            }
        }
        // Side iron and centre gold ignore team size and run at the base periods.
        if (tickCounter % IRON_INTERVAL_TICKS == 0) {
            for (class_2338 gen : arena.sideGenerators) {
                spawnItem(gen, new class_1799(Currency.IRON.item, 1));
            }
        }
        if (tickCounter % MID_GOLD_INTERVAL_TICKS == 0) {
            for (class_2338 gen : arena.diamondGenerators) {
                spawnItem(gen, new class_1799(Currency.GOLD.item, 1));
            }
        }
    }

    // Generator speed-up factor: one step per two living members, at least 2 once the bed is gone.
    private int generatorShare(Team team) {
        // Members counting down to respawn are not counted as alive.
        int alive = 0;
        for (String member : team.members()) {
            if (respawnTimers.containsKey(member)) continue;
            alive++;
        }
        // Rounded-up halves: 1 or 2 alive give 1, 3 or 4 give 2, 5 gives 3, and 0 alive still
        // gives 1. A bedless team gets at least 2, so a lone bedless survivor doubles its output.
        int share = Math.max(1, (alive + 1) / 2);
        return team.bedAlive ? share : Math.max(share, 2);
    }

    // Last time a stranded message was logged, per bot.
    private final Map<String, Double> strandedLogged = new HashMap<>();
    // Rails placed on the centre platform's lip, per bot.
    private final Map<String, Integer> lipRailsPlaced = new HashMap<>();

    /** A standable point on the rim around {@code centre}, in the direction of {@code toward}. */
    private class_2338 rimPoint(class_2338 centre, class_243 toward, double radius) {
        // Direction is measured from the middle of the centre block; the length is floored at
        // 0.001 so a target straight above the centre cannot divide by zero.
        double dx = toward.field_1352 - (centre.method_10263() + 0.5);
        double dz = toward.field_1350 - (centre.method_10260() + 0.5);
        double len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        // Example: centre at x=0, z=0 and a target at x=10.5, z=0.5 with radius 5 give dx=10, dz=0
        // and the point x=floor(0.5+5)=5, z=0.
        class_2338 p = new class_2338(
                (int) Math.floor(centre.method_10263() + 0.5 + dx / len * radius),
                centre.method_10264(),
                (int) Math.floor(centre.method_10260() + 0.5 + dz / len * radius));
        // Searches from two above down to two below the centre's height for air over floor; with
        // none found, the unadjusted point is returned.
        for (int dy = 2; dy >= -2; dy--) {
            class_2338 c = p.method_10086(dy);
            if (Navigator.isFloor(level, c.method_10074())
                    && level.method_8320(c).method_26215()) return c;
        }
        return p;
    }

    // When each bot first found itself out of blocks and unable to get home.
    private final Map<String, Double> strandedSince = new HashMap<>();
    // When each bot first had no route, and where it stood then.
    private final Map<String, Double> noRouteSinceMap = new HashMap<>();
    private final Map<String, class_2338> noRouteAnchorMap = new HashMap<>();
    // Goals proven unreachable, and until when to avoid them.
    private final Map<class_2338, Double> unreachableGoals = new HashMap<>();

    /** True when the bot carries nothing it would lose by dying. */
    private boolean nothingWorthKeeping(Bot bot) {
        // True only with no chestplate, no bow, and fewer than 3 iron and 3 gold; gates the
        // deliberate void step, so nothing of value is lost by it.
        return Shop.chestplateTier(bot) == 0 && !bot.bow().hasBow()
                && Shop.count(bot, Currency.IRON.item) < 3
                && Shop.count(bot, Currency.GOLD.item) < 3;
    }

    private boolean allyNear(Bot bot, Team team, double radius) {
        for (Bot other : BotManager.get().all()) {
            // Skips the bot itself, dead bodies and other teams; radius goes straight to the
            // distance check.
            if (other == bot || !other.entity.method_5805() || teamOf(other) != team) continue;
            if (other.entity.method_24515().method_19771(bot.entity.method_24515(), radius)) return true;
        }
        return false;
    }

    /**
     * Steps the body off an adjacent void edge so it dies and respawns.
     * Returns false when no edge is adjacent.
     */
    private boolean stepOffTheEdge(Bot bot) {
        class_2338 feet = bot.entity.method_24515();
        // Takes the first horizontal direction whose neighbour is a void step for the navigator;
        // the iteration order decides which edge is used when several qualify.
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            if (bot.movement().navigator().isVoidStep(feet.method_10093(dir))) {
                bot.movement().clear();
                bot.movement().nudge(new class_243(
                        dir.method_10148(), 0, dir.method_10165()));
                // Sprinting during the nudge carries the body past the edge; the push in velocity
                // outlasts this tick's inputs, which the bot's own tick resets.
                bot.entity.method_5728(true);
                // A horizontal push of 0.3 per axis in the chosen direction, on top of the nudge
                // and sprint.
                bot.entity.method_18800(dir.method_10148() * 0.3, 0, dir.method_10165() * 0.3);
                return true;
            }
        }
        return false;
    }

    /** Whether a bot still has a plausible way home: enough blocks, or already near its island. */
    private boolean canGetHome(Bot bot, Team team) {
        // Four or more blocks count as enough to bridge home from anywhere; otherwise the bot must
        // already be within homeRadius + 12 of its island centre. With fewer than 4 blocks and no
        // island centre the answer is false.
        if (bot.placer().countBlocks() >= 4) return true;
        if (team.islandCentre == null) return false;
        return bot.entity.method_24515().method_19771(team.islandCentre, team.homeRadius + 12);
    }

    /** Armed, armoured and carrying something to build with. */
    private boolean kittedForSurvival(Bot bot) {
        // Needs a weapon, a chestplate of tier 1 or more and at least 10 blocks; a bedless bot
        // lacking any of them stays home to shop or gather in decideStep.
        return Shop.hasAnyWeapon(bot)
                && Shop.chestplateTier(bot) >= 1
                && bot.placer().countBlocks() >= 10;
    }

    private void spawnItem(class_2338 pos, class_1799 stack) {
        // The drop appears in the middle of the block, 0.4 above its base.
        class_1542 item = new class_1542(
                level, pos.method_10263() + 0.5, pos.method_10264() + 0.4, pos.method_10260() + 0.5, stack);
        // Velocity is zeroed so each drop lands on the generator spot instead of drifting.
        item.method_18800(0, 0, 0);
        level.method_8649(item);
    }

    /**
     * Ticks respawn countdowns and reacts to void deaths. Returns true if the bot
     * is currently out of the match (dead or waiting to respawn).
     */
    private boolean handleDeathAndRespawn(Bot bot, Team team) {
        String name = bot.entity.method_5477().getString();

        // A present timer marks the bot as dead and parked; each tick lowers it by 0.05 and holds
        // the body still.
        Double timer = respawnTimers.get(name);
        if (timer != null) {
            timer -= 0.05;
            if (timer > 0) {
                respawnTimers.put(name, timer);
                bot.movement().stopMoving();
                bot.entity.method_18800(0, 0, 0);
                return true;
            }
            // At zero or below the timer is removed and the bot respawns, still returning true so
            // its AI starts on the next tick.
            respawnTimers.remove(name);
            respawnBot(bot, team);
            return true;
        }

        // A living bot below the void level dies here as a void death; registerDeath fills the
        // killer from the recent attacker.
        if (bot.entity.method_23318() < arena.voidLevel()) {
            registerDeath(bot, team, name, true, null, BotMemory.DeathCause.VOID);
            return true;
        }

        return false;
    }

    /** Called when a bot takes damage that would kill it. */
    public void onFatalDamage(Bot bot, class_1282 source) {
        Team team = teamOf(bot);
        if (team == null) return;
        String name = bot.entity.method_5477().getString();
        // Only a player entity as attacker is named as killer; any other source leaves it null.
        String killer = source.method_5529() instanceof class_1657 p
                ? p.method_5477().getString() : null;
        // A direct source of type class_1665 is booked as an arrow death, anything else as melee.
        boolean byArrow = source.method_5526() instanceof class_1665;
        registerDeath(bot, team, name, false, killer,
                byArrow ? BotMemory.DeathCause.ARROW : BotMemory.DeathCause.MELEE);
    }

    /** Moves the body server-side and updates the client's view of its position. */
    private void hardTeleport(Bot bot, class_2338 to) {
        // Target is the middle of the block, at its floor height.
        double x = to.method_10263() + 0.5;
        double y = to.method_10264();
        double z = to.method_10260() + 0.5;
        // Position is set through several calls, including the network handler's teleport, so the
        // server body, the level and connected clients agree.
        bot.entity.method_5808(x, y, z,
                bot.entity.method_36454(), bot.entity.method_36455());
        bot.entity.method_14251(level, x, y, z,
                bot.entity.method_36454(), bot.entity.method_36455());
        bot.entity.field_13987.method_14363(x, y, z,
                bot.entity.method_36454(), bot.entity.method_36455());
        bot.entity.method_5814(x, y, z);
        bot.entity.field_6017 = 0f; // no fall distance carried over
    }

    /**
     * Books one death, from the void or from damage. Kill credit, commander notices and the log
     * read position and inventory before the body is reset; the respawn timer doubles as the dead
     * flag that stops a second booking of the same death.
     */
    private void registerDeath(Bot bot, Team team, String name, boolean fellInVoid,
            String killerName, BotMemory.DeathCause cause) {
        // Guard against double-registration.
        if (respawnTimers.containsKey(name)) {
            return;
        }
        // Lip rails are capped per life, so the count starts again.
        lipRailsPlaced.remove(name);
        // A void fall after an enemy hit counts as that enemy's kill.
        if (fellInVoid && killerName == null) {
            // A void fall with no damage killer is credited to the bot's recent attacker, unless
            // that attacker is on the bot's own team.
            class_3222 shover = bot.recentAttacker();
            if (shover != null && !team.isMember(shover.method_5477().getString())) {
                killerName = shover.method_5477().getString();
            }
        }

        // The enemy island the body was nearest to (within 30 blocks), for memory.
        String nearTeam = null;
        // Distances are squared, so 900 stands for 30 blocks; the closest enemy island within that
        // range is remembered.
        double nearest = 30.0 * 30.0;
        for (Team other : arena.teams) {
            if (other == team || other.islandCentre == null) continue;
            double d = bot.entity.method_24515().method_10262(other.islandCentre);
            if (d < nearest) { nearest = d; nearTeam = other.name; }
        }
        bot.memory().noteDeath(cause, nearTeam);
        if (bot.campaign() != null) {
            bot.campaign().noteDeath();
        }
        // killerTeamName is null for a void fall with no enemy hit or for a killer GameManager
        // cannot place; the victim's commander is told either way.
        String killerTeamName = killerName == null ? null : GameManager.get().teamNameOf(killerName);
        commanderFor(team).noteMemberDeath(name, killerTeamName, this);
        if (killerTeamName != null) {
            Team killers = teamNamed(killerTeamName);
            // A teamkill is not reported as a kill to any commander, although the stats below
            // still count it.
            if (killers != null && killers != team) {
                commanderFor(killers).noteMemberKill(team.name);
            }
        }
        Stats st = statsFor(name);
        st.deaths++;
        if (fellInVoid) {
            st.voidDeaths++;
        }
        // Kill stats are credited even to a teammate killer or one on no team.
        if (killerName != null) {
            statsFor(killerName).kills++;
            BotPlan killerPlan = plans.get(killerName);
            if (killerPlan != null) {
                killerPlan.noteKill();
            }
        }
        // The log reads armour, weapon, blocks and currency as the body still holds them; the
        // inventory is wiped only at respawn.
        if (MatchLog.isRecording()) {
            BotPlan deadPlan = plans.get(name);
            String killerTeam = killerName == null ? null : GameManager.get().teamNameOf(killerName);
            double dCentre = Math.sqrt(bot.entity.method_24515().method_10262(arena.centre));
            MatchLog.get().event("DEATH", String.format(
                    "%s team=%s cause=%s killer=%s killerTeam=%s alive=%.0fs pos=(%.1f,%.1f,%.1f) "
                            + "dCentre=%.0f near=%s step=%s plan=%s armour=%d weapon=%s bow=%s blocks=%d "
                            + "bronze=%d iron=%d gold=%d kb=%s sprint=%s ground=%s bridging=%s blocked=%s campaign=%s t=%.0f",
                    name, team.name,
                    cause, killerName == null ? "-" : killerName,
                    killerTeam == null ? "-" : killerTeam,
                    elapsedSeconds - aliveSince.getOrDefault(name, 0.0),
                    bot.entity.method_23317(), bot.entity.method_23318(), bot.entity.method_23321(),
                    dCentre, nearTeam == null ? "-" : nearTeam,
                    deadPlan == null || deadPlan.step() == null ? "-" : deadPlan.step().name(),
                    deadPlan == null || deadPlan.strategy() == null ? "-" : deadPlan.strategy().name(),
                    Shop.chestplateTier(bot), MatchLog.weaponOf(bot),
                    bot.bow().hasBow(), bot.placer().countBlocks(),
                    Shop.count(bot, Currency.BRONZE.item), Shop.count(bot, Currency.IRON.item),
                    Shop.count(bot, Currency.GOLD.item),
                    bot.isBeingKnockedBack(), bot.entity.method_5624(), bot.entity.method_24828(),
                    bot.movement().isBridging(), bot.movement().blockedReason(),
                    bot.campaign() == null ? "-" : bot.campaign().type() + "/" + bot.campaign().phaseName(),
                    elapsedSeconds));
        }
        // Restores 20 health and clears velocity, movement and combat state so the parked body
        // starts its countdown clean.
        bot.entity.method_6033(20f);
        bot.entity.method_18800(0, 0, 0);
        bot.entity.method_5646();
        bot.movement().clear();
        bot.resetCombatState();
        bot.setHoldPosition(false);

        BotPlan victimPlan = plans.get(name);
        if (victimPlan != null) {
            victimPlan.noteDeath();
        }
        String causeText = fellInVoid
                ? (killerName != null ? " was knocked into the void by " + killerName + "." : " fell into the void.")
                : (killerName != null ? " was killed by " + killerName + "." : " was killed.");
        // With the bed standing the bot is parked beside its spawn until handleDeathAndRespawn
        // brings it back; otherwise the death is final.
        if (team.bedAlive) {
            respawnTimers.put(name, RESPAWN_DELAY_SECONDS);
            // Park at the spawn, invulnerable and in spectator mode, until the countdown ends.
            class_2338 parked = Arena.safeSpawn(level, team.spawnPos);
            hardTeleport(bot, parked);
            bot.entity.method_5684(true);
            bot.entity.method_7336(class_1934.field_9219);
            broadcast(team.chatColour() + name + "\u00a77" + causeText);
        } else {
            broadcast(team.chatColour() + name + "\u00a77" + causeText + " \u00a7cFINAL KILL.");
            // Final kill: the bot leaves BotManager and the registries team logic reads, then
            // every commander learns the victim team's remaining member count, taken after the
            // removal.
            BotManager.get().remove(server, bot);
            teamByBot.remove(name);
            team.members().remove(name);
            plans.remove(name);
            for (Team t : arena.teams) {
                commanderFor(t).noteFinalKill(team.name, team.members().size());
            }
        }
    }

    private void respawnBot(Bot bot, Team team) {
        // Spectator mode and invulnerability are lifted before the teleport, so the bot arrives as
        // a normal survival body with full health and hunger.
        bot.entity.method_5875(false);
        bot.entity.method_5684(false);
        bot.entity.field_6008 = 0; // clear any post-hit invulnerability window.
        bot.entity.field_6235 = 0;
        bot.entity.method_7336(class_1934.field_9215); // SURVIVAL
        bot.entity.method_6033(20f);
        bot.entity.method_7344().method_7580(20);

        class_2338 safe = Arena.safeSpawn(level, team.spawnPos);
        hardTeleport(bot, safe);
        bot.entity.method_18800(0, 0, 0);
        bot.movement().clear();
        // Sightings from the previous life are dropped, so the first decision is made from fresh
        // perception.
        bot.perception().forgetAll(); // old enemy sightings do not carry into a new life.
        bot.resetCombatState();
        // The inventory is cleared only now, at respawn; the parked body kept its items through
        // the countdown.
        wipeOnDeath(bot, team);

        // A respawn is a fresh life: restart the survival clock.
        aliveSince.put(bot.entity.method_5477().getString(), elapsedSeconds);
    }

    /** Strips every bot to nothing and restores health and hunger. */
    public void wipeAllBots() {
        // Applies to every managed bot, teamed or not.
        for (Bot bot : BotManager.get().all()) {
            clearEverything(bot);
            bot.entity.method_6033(20f);
            bot.entity.method_7344().method_7580(20);
            bot.entity.method_6012();
        }
    }

    /** Equip a bot for the upcoming match. */
    public void equip(Bot bot, Team team) {
        // Clears the inventory first, then hands out the base kit, which gives nothing; bots buy
        // everything.
        clearEverything(bot);
        giveBaseKit(bot, team);
    }

    // Bots start with nothing; everything is bought in the shop.
    private void giveBaseKit(Bot bot, Team team) {
    }

    private void wipeOnDeath(Bot bot, Team team) {
        clearEverything(bot);
        giveBaseKit(bot, team);
    }

    /** Empties the inventory, armour and off-hand, and syncs the result to clients. */
    private void clearEverything(Bot bot) {
        class_1661 inv = bot.entity.method_31548();
        // The main inventory is cleared by the inventory call; the two further lists, armour and
        // off-hand per the doc comment, are set slot by slot to the empty stack.
        inv.method_5448();
        for (int i = 0; i < inv.field_7548.size(); i++) {
            inv.field_7548.set(i, class_1799.field_8037);
        }
        for (int i = 0; i < inv.field_7544.size(); i++) {
            inv.field_7544.set(i, class_1799.field_8037);
        }
        // Syncs the screen handler, then sends the equipment so watching clients stop drawing worn
        // armour or held items.
        bot.entity.field_7512.method_7623();
        syncEquipment(bot.entity);
    }

    private void syncEquipment(class_3222 who) {
        List<Pair<class_1304, class_1799>> slots = new ArrayList<>();
        for (class_1304 slot : class_1304.values()) {
            // Every equipment slot is sent, each as a copy of its current stack.
            slots.add(Pair.of(slot, who.method_6118(slot).method_7972()));
        }
        level.method_14178().method_18751(who, new class_2744(who.method_5628(), slots));
    }

    /** The nearest reachable dropped stack. */
    private class_2338 nearestLoot(Bot bot, double radius) {
        return nearestLoot(bot, radius, false);
    }

    /** The nearest reachable dropped stack, optionally only gold or iron. */
    private class_2338 nearestLoot(Bot bot, double radius, boolean valuableOnly) {
        // Searches the bot's bounding box grown by radius on every side, so the reach is a box
        // rather than a sphere.
        class_238 box = bot.entity.method_5829().method_1014(radius);
        List<class_1542> items = level.method_8390(class_1542.class,
                box, e -> e.method_5805() && !e.method_6983().method_7960()
                        && (!valuableOnly
                                || e.method_6983().method_7909() == Currency.GOLD.item
                                || e.method_6983().method_7909() == Currency.IRON.item));
        class_1542 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1542 item : items) {
            // Items near the void floor are unreachable.
            if (item.method_23318() < arena.voidLevel() + 2.0) continue;
            // Items resting over air are unreachable.
            if (!item.method_24828()
                    && level.method_8320(item.method_24515().method_10074()).method_26215()) continue;
            // An item needs a standable block at its position or one above; the nearest survivor
            // by squared distance wins, and its block position is returned.
            if (!bot.movement().navigator().isStandable(item.method_24515())
                    && !bot.movement().navigator().isStandable(item.method_24515().method_10084())) continue;
            double d = item.method_19538().method_1025(bot.entity.method_19538());
            if (d < bestDist) { bestDist = d; best = item; }
        }
        return best == null ? null : best.method_24515();
    }

    private static int countItem(Bot bot, class_1792 item) {
        // Sums the sizes of all stacks of the given item across every slot the inventory reports.
        int total = 0;
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_7909() == item) {
                total += inv.method_5438(i).method_7947();
            }
        }
        return total;
    }

    // Seconds spent at the counter without buying.
    private final Map<String, Double> idleAtCounter = new HashMap<>();
    // Non-block purchases this visit.
    private final Map<String, Integer> purchasesThisVisit = new HashMap<>();

    private void updateShopping(Bot bot, Team team) {
        // Three jobs in order: give up on a counter where nothing is bought, buy at the shop, then
        // move gold and savings at the team chest. The per-visit counters reset as soon as the bot
        // is near neither counter.
        String shopper = bot.entity.method_5477().getString();
        // Standing at the counter without buying = nothing affordable: stop seeking
        // the counter for a while instead of re-walking it forever.
        boolean atCounter = (team.shopPos != null && bot.entity.method_24515().method_19771(team.shopPos, 4.5))
                || (team.chestPos != null && bot.entity.method_24515().method_19771(team.chestPos, 4.5));
        // A bot with no plan never times out at the counter.
        BotPlan shopPlan = plans.get(shopper);
        if (atCounter && shopPlan != null) {
            // Idle time grows each tick at the counter and is reset by any purchase below.
            double idle = idleAtCounter.getOrDefault(shopper, 0.0) + 0.05;
            idleAtCounter.put(shopper, idle);
            // Bots with nothing to spend leave quickly; funded ones wait longer.
            boolean nothingToSpend = Shop.count(bot, Currency.BRONZE.item) + Shop.count(bot, Currency.IRON.item)
                    + Shop.count(bot, Currency.GOLD.item) == 0;
            // With no currency at all, 1.2 s (24 ticks) at the counter is enough to leave; with
            // money but nothing bought, 4.5 s.
            double patience = nothingToSpend ? 1.2 : 4.5;
            if (idle > patience) {
                idleAtCounter.remove(shopper);
                // Leaving means no SHOP step for 10 s and dropping any committed step, so
                // decideStep can choose afresh at the next refresh.
                shopPlan.suppressShop(10.0);
                shopPlan.releaseCommitment();
                if (MatchLog.isRecording()) {
                    MatchLog.get().event("NOSHOP", String.format(
                            "%s left the counter empty-handed after %.1fs (wants=%s bronze=%d iron=%d gold=%d blocks=%d)",
                            shopper, idle, Shop.wantsToShop(bot),
                            Shop.count(bot, Currency.BRONZE.item), Shop.count(bot, Currency.IRON.item),
                            Shop.count(bot, Currency.GOLD.item), bot.placer().countBlocks()));
                }
            }
        } else {
            idleAtCounter.remove(shopper);
            purchasesThisVisit.remove(shopper);
            // Enough bronze again lifts the shop suppression.
            if (shopPlan != null && shopPlan.shopSuppressed()
                    && Shop.count(bot, Currency.BRONZE.item) >= 8) {
                // Away from both counters, 8 or more bronze ends a suppression early.
                shopPlan.clearShopSuppression();
            }
        }

        // Buying needs the shop itself within 4.5 blocks; standing at the chest only counts for
        // the idle timer.
        if (team.shopPos != null && bot.entity.method_24515().method_19771(team.shopPos, 4.5)) {
            // Purchase cooldown keeps a full purse from being spent instantly.
            double buyCooldown = purchaseCooldowns.getOrDefault(shopper, 0.0) - 0.05;
            if (buyCooldown > 0) {
                purchaseCooldowns.put(shopper, buyCooldown);
            } else {
                // restock returns the bought item's name, or null when nothing was bought this
                // tick.
                String bought = Shop.restock(bot, team);
                if (bought != null) {
                    // Block purchases do not count towards the per-visit limit.
                    boolean material = bought.endsWith("Sandstone")
                            || bought.equals("End Stone");
                    // Block purchases are recognised by name only, any name ending in Sandstone or
                    // End Stone, and merge adds 0 for them. The fifth non-block purchase of a
                    // visit, for example sword, armour, pickaxe, bow and arrows, ends the visit
                    // with a 12 s shop suppression.
                    int sofar = purchasesThisVisit.merge(shopper, material ? 0 : 1, Integer::sum);
                    if (sofar >= 5) {
                        purchasesThisVisit.remove(shopper);
                        BotPlan visitPlan = plans.get(shopper);
                        if (visitPlan != null) {
                            visitPlan.suppressShop(12.0);
                            visitPlan.releaseCommitment();
                        }
                    }
                    // A random pause of 0.83 to 1.58 s between purchases.
                    purchaseCooldowns.put(shopper, 0.83 + Math.random() * 0.75);
                    idleAtCounter.remove(shopper);
                    if (MatchLog.isRecording()) {
                        MatchLog.get().event("BUY", String.format("%s bought %s", shopper, bought));
                    }
                }
            }
        }

        // Chest work needs the team chest within 3.5 blocks.
        if (team.chestPos == null
                || !bot.entity.method_24515().method_19771(team.chestPos, 3.5)) {
            return;
        }
        // Only the designated gold holder withdraws gold for the team's target;
        // everyone else banks theirs.
        int carriedGold = Shop.count(bot, Currency.GOLD.item);
        int bankedGold = ChestBank.countInChest(level, team, Currency.GOLD.item);
        // Only the named gold holder, and only while the team has a gold target.
        boolean goldHolder = team.goldTarget != null && shopper.equals(team.goldHolder);
        // Withdraws just the shortfall: with a price of 8, 3 carried and 6 banked, it asks for 5.
        // Nothing is taken when the pot cannot cover the price or the holder already carries
        // enough.
        if (goldHolder && Shop.needsGoldTarget(bot, team.goldTarget)
                && carriedGold < team.goldPrice && carriedGold + bankedGold >= team.goldPrice) {
            int took = ChestBank.withdrawItem(level, bot, team, Currency.GOLD.item, team.goldPrice - carriedGold);
            if (took > 0 && MatchLog.isRecording()) {
                MatchLog.get().event("GOLD", String.format(
                        "%s drew %d gold from the bank (had %d) - buying %s",
                        shopper, took, carriedGold, team.goldTarget));
            }
        } else if (!goldHolder && carriedGold > 0) {
            // Any other bot banks all the gold it carries.
            int put = ChestBank.depositGold(level, bot, team);
            if (put > 0 && MatchLog.isRecording()) {
                MatchLog.get().event("GOLD", String.format(
                        "%s banked %d gold (team pot now %d, saving for %s)",
                        shopper, put, bankedGold + put,
                        team.goldTarget == null ? "-" : team.goldTarget));
            }
        }

        // Gold is handled before the bank cooldown, so it moves on every tick at the chest; the
        // deposits and withdrawals below wait for the cooldown.
        String botName = bot.entity.method_5477().getString();
        double cooldown = bankCooldowns.getOrDefault(botName, 0.0);
        cooldown -= 0.05;
        if (cooldown > 0) {
            bankCooldowns.put(botName, cooldown);
            return;
        }

        // Broke means almost no currency (under 4 bronze, no iron, no gold) or nothing to fight
        // with (no blocks and no chestplate).
        boolean poor = Shop.count(bot, Currency.BRONZE.item) < 4
                && Shop.count(bot, Currency.IRON.item) < 1
                && Shop.count(bot, Currency.GOLD.item) < 1;
        boolean unarmed = bot.placer().countBlocks() == 0 && Shop.chestplateTier(bot) == 0;
        boolean broke = poor || unarmed;
        // A broke bot takes the team savings, then waits 12 s before its next chest action.
        if (broke && ChestBank.withdraw(level, bot, team)) {
            bankCooldowns.put(botName, 12.0);
            if (MatchLog.isRecording()) {
                MatchLog.get().event("BANK", String.format(
                        "%s withdrew savings", botName));
            }
            return;
        }

        BotPlan plan = plans.get(bot.entity.method_5477().getString());
        boolean headingOut = plan != null && (plan.step() == BotPlan.Step.PUSH_BED
                || plan.step() == BotPlan.Step.GATHER_MID
                || plan.step() == BotPlan.Step.RETREAT);
        int spareBronze = Shop.count(bot, Currency.BRONZE.item);
        int spareIron = Shop.count(bot, Currency.IRON.item);
        // Bank iron above a small reserve.
        if (spareIron > 12) {
            // Reached with 13 or more iron; a successful deposit starts a 6 s cooldown and ends
            // this tick's chest work.
            int put = ChestBank.depositIron(level, bot, team, 8);
            if (put > 0) {
                bankCooldowns.put(botName, 6.0);
                if (MatchLog.isRecording()) {
                    MatchLog.get().event("BANK", String.format(
                            "%s banked %d spare iron", botName, put));
                }
                return;
            }
        }
        // A bot with nothing left to buy banks everything it cannot spend;
        // an overflowing wallet keeps a reserve.
        boolean nothingLeftToBuy = !Shop.wantsToShop(bot);
        // More than 64 bronze counts as overflowing.
        boolean walletOverflowing = spareBronze > 64;
        if (nothingLeftToBuy || walletOverflowing) {
            // With nothing left to buy the reserve passed is 0, otherwise 24.
            int spare = ChestBank.depositUnspendable(level, bot, team,
                    nothingLeftToBuy ? 0 : 24);
            if (spare > 0) {
                bankCooldowns.put(botName, 6.0);
                if (MatchLog.isRecording()) {
                    MatchLog.get().event("BANK", String.format(
                            "%s left %d unspendable resources in the chest", botName, spare));
                }
                return;
            }
        }
        // Lowest priority: a bot on a push, mid or retreat step banks its surplus, then waits 12
        // s.
        if (headingOut && ChestBank.deposit(level, bot, team)) {
            bankCooldowns.put(botName, 12.0);
            if (MatchLog.isRecording()) {
                MatchLog.get().event("BANK", String.format(
                        "%s banked surplus before pushing", botName));
            }
        }
    }

    // A stored plan per bot, re-evaluated against reality on a fixed cadence.
    private final Map<String, BotPlan> plans = new HashMap<>();
    /**
     * Goal choice runs every 0.5 s per bot, once per 10 ticks; plan timers still tick every tick.
     */
    private static final double GOAL_REFRESH_SECONDS = 0.5;

    public BotPlan planFor(String name) {
        // Creates an empty plan on first use; final kills remove it.
        return plans.computeIfAbsent(name, k -> new BotPlan());
    }

    private void updateGoal(Bot bot, Team team) {
        // Check order at each refresh: campaign and bed observation, passing loot, the
        // out-of-blocks escape, the no-route escape, objective lock and elevation, fighting, then
        // strategy, step and goal. Each escape returns early and skips the rest.
        String name = bot.entity.method_5477().getString();
        BotPlan plan = planFor(name);
        plan.tick(0.05);

        // The first call finds no timer and proceeds at once; after that the bot waits 0.5 s
        // between refreshes.
        double refresh = goalRefreshTimers.getOrDefault(name, 0.0) - 0.05;
        if (refresh > 0) {
            goalRefreshTimers.put(name, refresh);
            return;
        }
        goalRefreshTimers.put(name, GOAL_REFRESH_SECONDS);

        // The campaign is advanced by the refresh interval, not by one tick.
        if (bot.campaign() != null) bot.campaign().tick(GOAL_REFRESH_SECONDS, bot, this, team);
        observeNearbyBeds(bot, team);

        // Pick up nearby gold or iron in passing.
        class_2338 treasure = nearestLoot(bot, 6.0, true);
        // Gold or iron within 6 blocks becomes a loot goal with radius 1.5 unless the bot already
        // stands within 1.2 of it.
        if (treasure != null && !bot.entity.method_24515().method_19771(treasure, 1.2)) {
            bot.setLootGoal(treasure, 1.5);
        } else {
            bot.setLootGoal(null, 0.0);
        }
        // Any blocks in hand restart the stranded clock.
        if (bot.placer().hasBlocks()) {
            strandedSince.remove(name);
        }
        // Moving away from where the route was lost resets the no-route timer.
        class_2338 noRouteAnchor = noRouteAnchorMap.get(name);
        // Moving more than 3 blocks from where the route was lost restarts the no-route timers, so
        // only a bot stuck in one place builds up time.
        if (noRouteAnchor != null
                && !bot.entity.method_24515().method_19771(noRouteAnchor, 3.0)) {
            noRouteSinceMap.remove(name);
            noRouteAnchorMap.remove(name);
        }
        // Out of blocks: go home to buy more if possible, otherwise hold position.
        if (bot.movement().isOutOfBlocks()) {
            // A bot within 18 blocks of its target's island is on the victim island.
            Team pushTarget = plan.targetTeam() == null ? null
                    : teamNamed(plan.targetTeam());
            boolean onVictimIsland = pushTarget != null
                    && pushTarget.islandCentre != null
                    && bot.entity.method_24515().method_19771(pushTarget.islandCentre, 18.0);
            // Out of blocks but able to get home: the flag is cleared and the bot heads for its
            // shop with a SHOP step, dropping any commitment.
            if (!onVictimIsland && canGetHome(bot, team)) {
                bot.movement().clearOutOfBlocks();
                plan.releaseCommitment();
                plan.setStep(BotPlan.Step.SHOP);
                bot.setRoamGoal(team.shopPos); // re-route home and buy blocks.
                if (MatchLog.isRecording()) {
                    MatchLog.get().event("RESTOCK", String.format(
                            "%s ran out of blocks at %s - heading back to buy more",
                            name, bot.entity.method_24515().method_23854()));
                }
                return;
            }
            // Reached only by a bot that cannot get home; one on the victim's island that could
            // get home skips both branches and carries on with its normal decision.
            if (!onVictimIsland || !canGetHome(bot, team)) {
                bot.movement().clearOutOfBlocks();
                class_2338 hold = bot.entity.method_24515();
                // Near the centre platform (centre radius + 8) the hold point becomes the nearest
                // gold generator; elsewhere the bot holds where it stands, leashed within 12
                // blocks.
                if (bot.entity.method_24515().method_19771(arena.centre,
                        TeamCoordinator.centreRadius() + 8)) {
                    double bestD = Double.MAX_VALUE;
                    for (class_2338 gen : arena.diamondGenerators) {
                        double d = gen.method_10262(bot.entity.method_24515());
                        if (d < bestD) { bestD = d; hold = gen; }
                    }
                }
                plan.setStep(BotPlan.Step.GATHER_MID);
                bot.setRoamGoal(hold);
                bot.setLeash(hold, 12);
                // The stranded clock starts on the first refresh out of blocks; after 12 s, with
                // nothing worth keeping and no ally within 24 blocks, the bot steps into the void
                // if an edge is adjacent.
                double since = strandedSince.computeIfAbsent(name, k -> elapsedSeconds);
                // Stranded for a while with nothing to lose and no ally nearby: step off to respawn.
                if (elapsedSeconds - since > 12.0
                        && nothingWorthKeeping(bot) && !allyNear(bot, team, 24.0)
                        && stepOffTheEdge(bot)) {
                    if (MatchLog.isRecording()) {
                        MatchLog.get().event("RESET", String.format(
                                "%s stranded %.0fs with nothing at %s - stepping off to respawn",
                                name, elapsedSeconds - since,
                                bot.entity.method_24515().method_23854()));
                    }
                    return;
                }
                // Stranded messages are logged at most once per 15 s per bot; -999 lets the first
                // one through.
                double lastLog = strandedLogged.getOrDefault(name, -999.0);
                if (elapsedSeconds - lastLog > 15.0 && MatchLog.isRecording()) {
                    strandedLogged.put(name, elapsedSeconds);
                    MatchLog.get().event("STRANDED", String.format(
                            "%s has no blocks and no way home at %s (dCentre=%.0f) - holding",
                            name, bot.entity.method_24515().method_23854(),
                            Math.sqrt(bot.entity.method_24515().method_10262(arena.centre))));
                }
                return;
            }
        }

        // No route to the goal for a while: mark it unreachable and fall back.
        if (bot.movement().blockedReason() == MovementController.Blocked.NO_PATH
                && bot.movement().blockedSeconds() > 2.0 && !bot.movement().hasArrived()
                && bot.currentTarget() == null) {
            // Reached after 2 s blocked with NO_PATH, not arrived and no combat target. The clock
            // and its anchor are set only on the first such refresh. After 20 s a blockless bot
            // with nothing worth keeping steps into the void if an edge is adjacent.
            double noRouteSince = noRouteSinceMap.computeIfAbsent(name, k -> elapsedSeconds);
            noRouteAnchorMap.putIfAbsent(name, bot.entity.method_24515());
            // No blocks and nowhere to walk: step off the edge for a clean respawn.
            if (!bot.placer().hasBlocks() && elapsedSeconds - noRouteSince > 20.0
                    && nothingWorthKeeping(bot) && stepOffTheEdge(bot)) {
                if (MatchLog.isRecording()) {
                    MatchLog.get().event("RESET", String.format(
                            "%s boxed in %.0fs with no blocks at %s - stepping off to respawn",
                            name, elapsedSeconds - noRouteSince,
                            bot.entity.method_24515().method_23854()));
                }
                return;
            }
            // After 4 s the goal position is blacklisted for 60 s; later refreshes swap it for a
            // spot near the bed while the bot is at home.
            if (bot.roamGoal() != null && elapsedSeconds - noRouteSince > 4.0) {
                unreachableGoals.put(bot.roamGoal().method_10062(), elapsedSeconds + 60.0);
            }
            // If the goal was a wall work spot, the shell spot it served is marked unworkable for
            // 60 s and the mapping dropped, then the bot heads to its generator with blocks or its
            // shop without.
            class_2338 wallSpot = bot.roamGoal() == null ? null
                    : workSpotFor.get(bot.roamGoal());
            if (wallSpot != null && elapsedSeconds - noRouteSince > 4.0) {
                unworkableUntil.put(wallSpot, elapsedSeconds + 60.0);
                workSpotFor.remove(bot.roamGoal());
                fortifySkip(name, "gave up on " + wallSpot.method_23854() + " (no route to its work spot)");
                bot.setRoamGoal(bot.placer().hasBlocks()
                        ? team.generatorPos : team.shopPos);
                return;
            }
            // Boxed in for several seconds: dig out rather than hang.
            if (elapsedSeconds - noRouteSince > 6.0 && digOut(bot, team)) {
                return;
            }
            // Past 6 s a dig-out was tried first. Otherwise the plan is invalidated and the bot
            // falls back home, to its generator with blocks or its shop without.
            plan.invalidate();
            plan.releaseCommitment();
            bot.setRoamGoal(bot.placer().hasBlocks()
                    ? team.generatorPos : team.shopPos);
            if (MatchLog.isRecording()) {
                MatchLog.get().event("NOROUTE", String.format(
                        "%s had no route for %.1fs (goal=%s blocks=%d pos=%s search=%s) - falling back home",
                        name, bot.movement().blockedSeconds(),
                        bot.roamGoal() == null ? "-" : bot.roamGoal().method_23854(),
                        bot.placer().countBlocks(), bot.entity.method_24515().method_23854(),
                        bot.movement().searchDiag()));
            }
            return;
        }

        // A healthy attacker close to a live enemy bed locks onto the objective.
        Team pushVictim = plan.step() == BotPlan.Step.PUSH_BED
                && plan.targetTeam() != null ? teamNamed(plan.targetTeam()) : null;
        // Locks onto the objective within 16 blocks of a live target bed with more than 8 health.
        boolean closingOnBed = pushVictim != null && pushVictim.bedAlive && pushVictim.bedPos != null
                && bot.entity.method_24515().method_19771(pushVictim.bedPos, 16.0)
                && bot.entity.method_6032() > 8.0F;
        bot.setObjectiveLock(closingOnBed);

        // High approach: build up while still far from the bed.
        if (plan.step() == BotPlan.Step.PUSH_BED && !closingOnBed && pushVictim != null
                && pushVictim.bedPos != null
                && !bot.entity.method_24515().method_19771(pushVictim.bedPos, 26.0)
                && bot.placer().countBlocks() >= 24
                && (bot.campaign() != null && bot.campaign().wantsHighApproach()
                        || approachOf(bot) == Approach.HIGH)) {
            // Elevation is asked for only on a push farther than 26 blocks from the bed, with 24
            // or more blocks, when the campaign or the assigned approach calls for height. The
            // value is 3 or 4: scale 1.0 gives 3, scale 1.5 gives round(4.5) = 5, capped to 4.
            bot.movement().requestElevation(
                    Math.max(3, Math.min(4, (int) Math.round(3.0 * Arena.scale))));
        } else if (closingOnBed || plan.step() != BotPlan.Step.PUSH_BED) {
            bot.movement().clearElevation();
        }

        // Fighting a nearby target takes priority over roaming.
        if (!closingOnBed && bot.currentTarget() != null
                && bot.entity.method_19538().method_1022(bot.currentTarget().method_19538()) <= 10.0
                && bot.withinLeash(bot.currentTarget())) {
            // A target within 10 blocks and inside the leash takes over unless closing on a bed:
            // the roam goal is cleared and strategy and step are left as they are this refresh.
            bot.setRoamGoal(null);
            return;
        }

        // A new strategy is chosen when the plan asks for one or strategyIsStale finds its premise
        // gone.
        if (plan.needsNewStrategy() || strategyIsStale(bot, plan, team)) {
            chooseStrategy(bot, team, plan);
        }
        BotPlan.Step step = decideStep(bot, team, plan);
        // A committed step holds until its goal is reached, unless an emergency step preempts it.
        if (plan.stepIsCommitted() && step != plan.step()
                && !isEmergencyStep(step)) {
            // A committed step survives a different decision until the bot is within 2.5 blocks of
            // its roam goal; RETREAT and DEFEND always replace it.
            boolean arrived = bot.roamGoal() != null
                    && bot.entity.method_24515().method_19771(bot.roamGoal(), 2.5);
            if (arrived) {
                plan.releaseCommitment();
            } else {
                step = plan.step();
            }
        }
        BotPlan.Step before = plan.step();
        // The chest-or-shop choice is locked on entering SHOP, not while staying in it.
        if (step == BotPlan.Step.SHOP && before != BotPlan.Step.SHOP) plan.lockChestChoice();
        plan.setStep(step);
        if (step != before && MatchLog.isRecording()) {
            MatchLog.get().event("STEP", String.format(
                    "%-10s %s -> %s  (blocks=%d bronze=%d goal=%s blocked=%s/%.1fs)",
                    name, before, step, bot.placer().countBlocks(),
                    Shop.count(bot, Currency.BRONZE.item),
                    bot.roamGoal() == null ? "-" : bot.roamGoal().method_23854(),
                    bot.movement().blockedReason(), bot.movement().blockedSeconds()));
        }
        // setStep has already run, so applyStep sees the new step in plan.step().
        applyStep(bot, team, plan, step);

        // At home, a goal recently found unreachable is replaced by a spot near the bed.
        class_2338 chosen = bot.roamGoal();
        // A blacklisted goal is replaced only while the bot is within homeRadius + 8 of its island
        // and the team has a bed position.
        if (chosen != null) {
            Double until = unreachableGoals.get(chosen);
            if (until != null && elapsedSeconds < until
                    && team.bedPos != null && team.islandCentre != null
                    && bot.entity.method_24515().method_19771(
                    team.islandCentre, team.homeRadius + 8)) {
                bot.setRoamGoal(standingSpotNear(team, bot.entity.method_24515()));
            }
        }
    }

    /** The farthest standable spot from the island centre toward {@code toward}, up to the rim. */
    private class_2338 rimToward(Team team, class_243 toward) {
        // Walks outward from the island centre one block at a time, from 2 to homeRadius + 10,
        // looking two above to two below centre height for air with head room over floor. The
        // first distance with no such spot ends the walk, so a gap cuts it short; null when even
        // distance 2 fails or there is no centre.
        class_2338 c = team.islandCentre;
        if (c == null) return null;
        double dx = toward.field_1352 - (c.method_10263() + 0.5);
        double dz = toward.field_1350 - (c.method_10260() + 0.5);
        double len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        class_2338 last = null;
        for (int i = 2; i <= (int) (team.homeRadius + 10.0); i++) {
            int x = c.method_10263() + (int) Math.round(dx / len * i);
            int z = c.method_10260() + (int) Math.round(dz / len * i);
            class_2338 spot = null;
            for (int dy = 2; dy >= -2; dy--) {
                class_2338 p = new class_2338(x, c.method_10264() + dy, z);
                if (level.method_8320(p).method_26215()
                        && level.method_8320(p.method_10084()).method_26215()
                        && Navigator.isFloor(level, p.method_10074())) {
                    spot = p;
                    break;
                }
            }
            if (spot == null) return last;
            last = spot;
        }
        return last;
    }

    private Approach approachOf(Bot bot) {
        Team team = teamOf(bot);
        if (team == null) return null;
        Assignment a = commanderFor(team).assignmentOf(bot.entity.method_5477().getString());
        // Only an attacker's approach is returned; any other role, or no assignment, gives null.
        return a != null && a.isAttacker() ? a.approach : null;
    }

    private static boolean isEmergencyStep(BotPlan.Step step) {
        // Only these two steps may break a committed step in updateGoal.
        return step == BotPlan.Step.RETREAT || step == BotPlan.Step.DEFEND;
    }

    /** Records how much of each nearby enemy bed's shell is built. */
    private void observeNearbyBeds(Bot bot, Team team) {
        // For each live enemy bed within 24 blocks, counts the non-air spots of its shell plan and
        // passes the count to the bot's memory and the team commander.
        for (Team other : arena.teams) {
            if (other == team || !other.bedAlive || other.bedPos == null) continue;
            if (!bot.entity.method_24515().method_19771(other.bedPos, 24.0)) continue;
            int filled = 0;
            for (class_2338 spot : BedDefence.shellPlan(other)) {
                if (!level.method_8320(spot).method_26215()) filled++;
            }
            bot.memory().noteBedSeen(other.name, filled);
            commanderFor(team).observeShell(other.name, filled);
        }
    }

    private boolean strategyIsStale(Bot bot, BotPlan plan, Team team) {
        // Stale when there is no strategy, the target team is gone or eliminated, an intruder
        // threatens a live bed while the bot is not defending, or the bot's defender assignment
        // and its DEFEND_HOME strategy disagree while the bed stands.
        if (plan.strategy() == null) return true;
        String target = plan.targetTeam();
        if (target != null) {
            Team victim = teamNamed(target);
            if (victim == null || isTeamEliminated(victim)) return true;
        }
        // An intruder at the bed calls for defence immediately.
        if (team.bedAlive && intruderAtBed(team) != null
                && plan.strategy() != Strategy.DEFEND_HOME) return true;
        // A change of role (to or from defender) replans.
        Assignment order = commanderFor(team).assignmentOf(bot.entity.method_5477().getString());
        boolean dealtDefender = order != null && order.role == Assignment.Role.DEFENDER;
        boolean planningDefence = plan.strategy() == Strategy.DEFEND_HOME;
        return team.bedAlive && dealtDefender != planningDefence;
    }

    private static boolean hasBow(Bot bot) {
        return bot.bow().hasBow();
    }

    /** Living bots on the team that are not waiting to respawn. */
    public List<Bot> livingMembers(Team team) {
        // Excludes bots counting down to respawn, which are alive but parked.
        List<Bot> out = new ArrayList<>();
        for (Bot b : BotManager.get().all()) {
            if (teamOf(b) == team && b.entity.method_5805()
                    && !respawnTimers.containsKey(b.entity.method_5477().getString())) {
                out.add(b);
            }
        }
        return out;
    }

    /** The team with the given name, or null. */
    public Team teamNamed(String name) {
        // Linear search; an unknown or null name gives null.
        for (Team t : arena.teams) {
            if (t.name.equals(name)) return t;
        }
        return null;
    }

    private class_1657 intruderAtBed(Team team) {
        if (team.bedPos == null) {
            return null;
        }
        // No intruder is reported unless the commander already judges the bed threatened.
        if (!commanderFor(team).bedThreatened()) {
            return null;
        }

        // The closest enemy within 10 blocks of the bed.
        class_1657 closest = null;
        double bestDist = Double.MAX_VALUE;
        // Distances are squared, so 100 stands for 10 blocks. Bots of other teams and bots with no
        // team are candidates; living state is not checked.
        for (Bot other : BotManager.get().all()) {
            if (teamOf(other) == team) {
                continue;
            }
            double d = other.entity.method_24515().method_10262(team.bedPos);
            if (d <= 100.0 && d < bestDist) {
                bestDist = d;
                closest = other.entity;
            }
        }
        // Humans too.
        for (class_3222 p : server.method_3760().method_14571()) {
            String t = GameManager.get().teamNameOf(p.method_5477().getString());
            if (t == null || t.equals(team.name)) {
                continue;
            }
            double d = p.method_24515().method_10262(team.bedPos);
            if (d <= 100.0 && d < bestDist) {
                bestDist = d;
                closest = p;
            }
        }
        return closest;
    }

    /** True while some of the bed shell is unbuilt. */
    public boolean skinIncomplete(Team team) {
        return shellIncomplete(team);
    }

    /**
     * An open spot counts as missing unless bedDefence marks it contested or it is temporarily
     * unworkable.
     */
    private boolean shellIncomplete(Team team) {
        for (class_2338 spot : BedDefence.shellPlan(team)) {
            // Contested and unworkable spots do not count as missing.
            if (level.method_8320(spot).method_26215() && !bedDefence.isContested(spot)
                    && !unworkable(team, spot)) return true;
        }
        return false;
    }

    /** Whether this bot is its team's closest bot to the bed. */
    private boolean isNearestDefender(Bot bot, Team team) {
        // Compares squared distances to the bed; ties count as nearest, so two teammates at equal
        // range can both take wall duty.
        double mine = bot.entity.method_24515().method_10262(team.bedPos);
        for (Bot mate : BotManager.get().all()) {
            if (mate == bot || teamOf(mate) != team) continue;
            if (mate.entity.method_24515().method_10262(team.bedPos) < mine) return false;
        }
        return true;
    }

    /** Chooses a strategy and target team for a bot. */
    private void chooseStrategy(Bot bot, Team team, BotPlan plan) {
        String name = bot.entity.method_5477().getString();
        TeamCommander commander = commanderFor(team);
        // The commander's role decides first: DEFEND always defends, a campaign supplies its own
        // strategy, then MID, ECONOMY and RUSH map by personality. Only rush roles take the
        // commander's rush target; the rest get one from pickTargetTeam.
        TeamCoordinator.Role role = commander.roleOf(name);

        Strategy chosen;
        Team victim = null;
        if (role == TeamCoordinator.Role.DEFEND) {
            chosen = Strategy.DEFEND_HOME;
        } else if (bot.campaign() != null) {
            chosen = bot.campaign().desiredStrategy();
            if (role == TeamCoordinator.Role.RUSH) {
                victim = teamNamed(commander.rushTargetOf(name));
            }
        } else if (role == TeamCoordinator.Role.MID) {
            chosen = Strategy.CONTROL_MID;
        } else if (role == TeamCoordinator.Role.ECONOMY) {
            chosen = bot.personality == Personality.TURTLE
                    ? Strategy.TURTLE_TECH : Strategy.GEAR_THEN_PUSH;
        } else if (role == TeamCoordinator.Role.RUSH) {
            chosen = bot.personality == Personality.RUSHER
                    ? Strategy.FAST_RUSH : Strategy.GEAR_THEN_PUSH;
            victim = teamNamed(commander.rushTargetOf(name));
        } else {
            // With no role, personality and match time decide: a rusher rushes before 90 s and a
            // turtle techs before 120 s, then they settle into gear-then-push and mid control.
            chosen = switch (bot.personality) {
                case RUSHER -> elapsedSeconds < 90.0
                        ? Strategy.FAST_RUSH : Strategy.GEAR_THEN_PUSH;
                case BALANCED -> Strategy.GEAR_THEN_PUSH;
                case ECONOMIST -> Strategy.CONTROL_MID;
                case TURTLE -> elapsedSeconds < 120.0
                        ? Strategy.TURTLE_TECH : Strategy.CONTROL_MID;
            };
        }
        // A target that is unknown or already eliminated is replaced by the scored choice.
        if (victim == null || isTeamEliminated(victim)) {
            victim = pickTargetTeam(bot, team);
        }
        plan.adopt(chosen, victim == null ? null : victim.name);
        if (MatchLog.isRecording()) {
            MatchLog.get().event("PLAN", String.format(
                    "%s adopts %s targeting %s (personality=%s, still needs: %s)",
                    bot.entity.method_5477().getString(), chosen.displayName,
                    victim == null ? "-" : victim.name, bot.personality.displayName,
                    plan.missingSummary(bot)));
        }
    }

    /**
     * Chooses the next plan step. The bot acts on its own reading of the combat
     * odds, which may differ from the true odds.
     */
    private BotPlan.Step decideStep(Bot bot, Team team, BotPlan plan) {
        // The assessment is stored on the bot before any rule reads it. Rules run in a fixed order
        // and the first that returns wins: retreat, defence duty, bedless survival, squad staging,
        // campaign override, gold handling, mid control, savings, nearby shop, wall duty, island
        // shop, mid holder, kit gathering, push.
        Situation situation = SituationAssessor.assess(bot, this, team, bot.rng());
        bot.setSituation(situation);
        // MISREAD is logged when the bot's reading is off by more than 0.45 with enemies near.
        if (Math.abs(situation.misjudgement()) > 0.45 && situation.nearbyEnemies() > 0
                && MatchLog.isRecording()) {
            MatchLog.get().event("MISREAD", String.format(
                    "%s (skill %.2f) reads odds %+.2f, actually %+.2f",
                    bot.entity.method_5477().getString(), bot.skill.skill,
                    situation.combatOdds(), situation.trueCombatOdds()));
        }
        // Retreats when the assessment says to disengage, more than 0.3 is at stake and the bot
        // can get home; it makes for the chest if carrying gold.
        if (situation.shouldDisengage() && situation.stakes() > 0.3 && canGetHome(bot, team)) {
            // Carried gold is taken to the chest on the way back.
            int goldNow = Shop.count(bot, Currency.GOLD.item);
            plan.setWantsChest(goldNow > 0);
            if (plan.step() != BotPlan.Step.RETREAT && MatchLog.isRecording()) {
                MatchLog.get().event("RISK", String.format(
                        "%s retreats: odds %+.2f < threshold %+.2f (stakes %.2f threat %.2f "
                        + "gold=%d bow=%s armour=%d enemies=%d allies=%d)",
                        bot.entity.method_5477().getString(), situation.combatOdds(),
                        situation.fightThreshold(), situation.stakes(), situation.threatLevel(),
                        goldNow, bot.bow().hasBow(), Shop.chestplateTier(bot),
                        situation.nearbyEnemies(), situation.nearbyAllies()));
            }
            return BotPlan.Step.RETREAT;
        }
        // A defend strategy, or a defender assignment while the bed stands, both mean DEFEND.
        if (plan.strategy() == Strategy.DEFEND_HOME) {
            return BotPlan.Step.DEFEND;
        }
        Assignment order = commanderFor(team).assignmentOf(bot.entity.method_5477().getString());
        if (order != null && order.role == Assignment.Role.DEFENDER && team.bedAlive) {
            return BotPlan.Step.DEFEND;
        }
        // A bedless bot lacking weapon, chestplate or 10 blocks stays home: it draws on team
        // savings if it has neither blocks nor chestplate, then shops if it wants anything,
        // otherwise gathers at home.
        if (!team.bedAlive && !kittedForSurvival(bot)) {
            // Without a bed, an empty-handed bot first draws on the team's savings.
            boolean emptyHanded = bot.placer().countBlocks() == 0 && Shop.chestplateTier(bot) == 0;
            if (!plan.shopSuppressed() && team.chestPos != null
                    && ChestBank.hasSavings(level, team) && emptyHanded) {
                plan.setWantsChest(true);
                return BotPlan.Step.SHOP;
            }
            plan.setWantsChest(false);
            if (!plan.shopSuppressed() && Shop.wantsToShop(bot)) return BotPlan.Step.SHOP;
            return BotPlan.Step.GATHER_HOME;
        }
        // Squad members shop and wait at home until the squad departs, then push.
        Assignment assignment = commanderFor(team).assignmentOf(bot.entity.method_5477().getString());
        // A squad member waits at home, shopping if it wants to, until the squad departs; after
        // departure it pushes the squad's target once it has 8 blocks or is within 24 of that
        // island (the arena centre if the team is unknown). Short of both, it falls through.
        if (assignment != null && assignment.squad != null && !assignment.squad.finished()) {
            if (!assignment.squad.departed) {
                if (!plan.shopSuppressed() && Shop.wantsToShop(bot)) {
                    plan.setWantsChest(false);
                    return BotPlan.Step.SHOP;
                }
                return BotPlan.Step.GATHER_HOME;
            }
            if (bot.placer().countBlocks() >= 8 || bot.entity.method_24515()
                    .method_19771(teamNamed(assignment.targetTeam) == null
                            ? arena.centre : teamNamed(assignment.targetTeam).islandCentre, 24.0)) {
                plan.setTargetTeam(assignment.targetTeam);
                return BotPlan.Step.PUSH_BED;
            }
        }
        // A campaign may force a step; null lets the rules continue.
        if (bot.campaign() != null) {
            BotPlan.Step insisted = bot.campaign().overrideStep(
                    bot, this, team, plan);
            if (insisted != null) return insisted;
        }
        // Gold handling: the designated holder collects the pot to buy the team's
        // target; others bring their gold to the chest.
        if (team.chestPos != null && canGetHome(bot, team)) {
            // Gold rules need a team chest and a way home. The holder shops once carried plus
            // banked gold covers the price, going via the chest only if carried gold falls short.
            // Others bring any gold to the chest within 30 blocks of the island, or shop directly
            // with 3 or more and no bow.
            int carried = Shop.count(bot, Currency.GOLD.item);
            int banked = ChestBank.countInChest(level, team, Currency.GOLD.item);
            boolean holder = team.goldTarget != null
                    && bot.entity.method_5477().getString().equals(team.goldHolder);
            boolean nearHome = team.islandCentre != null
                    && bot.entity.method_24515().method_19771(team.islandCentre, 30.0);
            if (holder && carried + banked >= team.goldPrice
                    && Shop.needsGoldTarget(bot, team.goldTarget)) {
                plan.setWantsChest(carried < team.goldPrice);
                return BotPlan.Step.SHOP;
            }
            if (!holder && carried >= 1 && nearHome) {
                plan.setWantsChest(true);
                return BotPlan.Step.SHOP;
            }
            if (!holder && carried >= 3 && !hasBow(bot)) {
                plan.setWantsChest(false);
                return BotPlan.Step.SHOP;
            }
        }
        // A bot at its counter with at least 4 bronze and fewer than 36 blocks still counts as
        // shopping and is not sent to mid.
        boolean racerAtCounterWithMoney = team.shopPos != null
                && bot.entity.method_24515().method_19771(team.shopPos, 6.0)
                && Shop.count(bot, Currency.BRONZE.item) >= 4 && bot.placer().countBlocks() < 36;
        // Holds when the bot has a weapon or cannot afford either named weapon, so poverty does
        // not stop it leaving.
        boolean armedOrBroke = Shop.hasAnyWeapon(bot)
                || !Shop.canAfford(bot, "Knockback Stick") && !Shop.canAfford(bot, "Gold Sword I");
        // Mid controllers without a bow and with 10 or more blocks go to mid when farther than 12
        // blocks (144 squared) from the centre.
        if (plan.strategy() == Strategy.CONTROL_MID && !hasBow(bot) && bot.placer().countBlocks() >= 10
                && !racerAtCounterWithMoney && armedOrBroke
                && bot.entity.method_24515().method_10262(arena.centre) > 144.0) {
            return BotPlan.Step.GATHER_MID;
        }
        boolean nothingToFightWith = bot.placer().countBlocks() == 0 && Shop.chestplateTier(bot) == 0;
        // A bot with no blocks and no chestplate within 28 blocks of its island draws on team
        // savings.
        if (!plan.shopSuppressed() && team.chestPos != null && ChestBank.hasSavings(level, team)
                && nothingToFightWith
                && bot.entity.method_24515().method_19771(team.islandCentre, 28.0)) {
            plan.setWantsChest(true);
            return BotPlan.Step.SHOP;
        }
        plan.setWantsChest(false);
        // Within 12 blocks of its own shop, a bot that wants something shops.
        boolean nearOwnShop = team.shopPos != null && bot.entity.method_24515().method_19771(team.shopPos, 12.0);
        if (nearOwnShop && !plan.shopSuppressed() && Shop.wantsToShop(bot)) {
            return BotPlan.Step.SHOP;
        }
        // One bot, the nearest to the bed, builds the missing shell.
        boolean isMidRacer = commanderFor(team).roleOf(
                bot.entity.method_5477().getString()) == TeamCoordinator.Role.MID
                || plan.strategy() == Strategy.CONTROL_MID;
        boolean campaignRefusesWallDuty = bot.campaign() != null
                && bot.campaign().skipFortifyDuty();
        boolean noDefenderDealt = !commanderFor(team).hasDefender();
        boolean atHome = team.islandCentre != null
                && bot.entity.method_24515().method_19771(team.islandCentre, team.homeRadius + 4.0);
        // Wall duty after 25 s needs a live bed, an open shell spot and 12 blocks, and goes only
        // to the teammate nearest the bed. Mid racers join only with no defender dealt and at
        // home; after 90 s any bot needs no defender dealt.
        if (team.bedAlive && elapsedSeconds > 25.0 && shellIncomplete(team)
                && bot.placer().countBlocks() >= 12 && !campaignRefusesWallDuty
                && (!isMidRacer || (noDefenderDealt && atHome))
                && (elapsedSeconds < 90.0 || noDefenderDealt)
                && isNearestDefender(bot, team)) {
            return BotPlan.Step.DEFEND;
        }
        // Shop at our own island's counter only.
        boolean onOwnIsland = team.islandCentre != null
                && bot.entity.method_24515().method_19771(team.islandCentre, team.homeRadius + 6.0);
        // Shopping anywhere on the island, within homeRadius + 6, also applies.
        if (onOwnIsland && team.shopPos != null && !plan.shopSuppressed() && Shop.wantsToShop(bot)) {
            return BotPlan.Step.SHOP;
        }
        Assignment orderNow = commanderFor(team).assignmentOf(bot.entity.method_5477().getString());
        // A mid holder goes to mid with a live bed, 8 blocks and gear the commander deems
        // survivable there.
        if (orderNow != null && orderNow.role == Assignment.Role.MID_HOLDER
                && team.bedAlive && TeamCommander.survivableAtMid(bot)
                && bot.placer().countBlocks() >= 8) {
            return BotPlan.Step.GATHER_MID;
        }
        boolean gatheredAndDressed = plan.gatheredLongEnough()
                && TeamCommander.survivableAtMid(bot);
        // Without kit, opportunity, or a long enough gather in survivable gear, the bot gathers:
        // shop first, then mid for gold, mid with a bow when farther than 8 blocks (64 squared),
        // mid for farming strategies or with 10 blocks and a weapon, else home. After 300 s mid
        // needs a chestplate.
        if (!plan.kitSatisfied(bot) && !plan.hasOpportunity()
                && !gatheredAndDressed) {
            if (!plan.shopSuppressed() && Shop.wantsToShop(bot)) return BotPlan.Step.SHOP;
            boolean needsGold = !hasBow(bot) && Shop.count(bot, Currency.GOLD.item) < 3
                    && (bot.campaign() == null || bot.campaign().caresAboutMidGold());
            // After the first five minutes, only armoured bots go to mid.
            boolean dressedForMid = elapsedSeconds < 300
                    || Shop.chestplateTier(bot) >= 1;
            if (needsGold && bot.placer().countBlocks() >= 10 && armedOrBroke && dressedForMid) {
                return BotPlan.Step.GATHER_MID;
            }
            if (hasBow(bot) && !plan.hasOpportunity() && team.bedAlive
                    && bot.entity.method_24515().method_10262(arena.centre) > 64.0) {
                return BotPlan.Step.GATHER_MID;
            }
            boolean canLeaveHome = bot.placer().countBlocks() >= 10
                    && Shop.hasAnyWeapon(bot);
            if ((plan.strategy().farmsMid && bot.placer().countBlocks() >= 10 || canLeaveHome)
                    && dressedForMid) {
                return BotPlan.Step.GATHER_MID;
            }
            return BotPlan.Step.GATHER_HOME;
        }
        boolean nearVictim = false;
        Team pushVictim = plan.targetTeam() == null ? null : teamNamed(plan.targetTeam());
        if (pushVictim != null && pushVictim.islandCentre != null) {
            nearVictim = bot.entity.method_24515().method_19771(pushVictim.islandCentre, 18.0);
        }
        // Push with 8 blocks and armedOrBroke, or whenever within 18 blocks of the target island;
        // the && binds tighter than the ||.
        if (bot.placer().countBlocks() >= 8 && armedOrBroke || nearVictim) {
            return BotPlan.Step.PUSH_BED;
        }
        return BotPlan.Step.GATHER_HOME;
    }

    private void applyStep(Bot bot, Team team, BotPlan plan, BotPlan.Step step) {
        switch (step) {
            case SHOP, RETREAT -> {
                // plan.step() already equals step here, so retreating is set only for RETREAT.
                bot.setRetreating(plan.step() == BotPlan.Step.RETREAT);
                bot.setRoamGoal(plan.wantsChest() && team.chestPos != null
                        ? team.chestPos : team.shopPos);
                // Both steps aim at the chest when the plan wants it and the team has one, else at
                // the shop, leashed to the island.
                bot.setLeash(team.islandCentre, team.homeRadius + 6);
            }
            case DEFEND -> {
                // Defenders are leashed to the bed at a radius of at least 14.
                bot.setLeash(team.bedPos, Math.max(14, team.homeRadius));
                class_1657 intruder = intruderAtBed(team);
                // Where enemies are coming from, known or last seen.
                class_243 approaching = commanderFor(team)
                        .knowledge().nearestKnownEnemy(
                        team.islandCentre, Math.max(24.0, team.homeRadius * 1.5));
                // With no known enemy within max(24, 1.5 × homeRadius) of the island, the
                // commander's last recorded approach is used.
                if (approaching == null) approaching = commanderFor(team).lastApproach();
                // An archer with no wall work takes a post on the rim facing the approach.
                class_2338 archerPost = intruder == null && approaching != null && bot.bow().hasBow()
                        && !(shellIncomplete(team) && bot.placer().countBlocks() >= 8)
                                ? rimToward(team, approaching) : null;
                // Goal order: an intruder; else a rim post for an archer with no wall work, used
                // only if more than 4 blocks from the bed; else wall work in two of every three 9
                // s slots (0 to 18 s work, 18 to 27 s patrol); else island loot; else patrol.
                class_2338 goal;
                if (intruder != null) {
                    // An intruder above the island: go to the ground beneath him instead.
                    class_2338 ig = intruder.method_24515();
                    // An intruder more than 2 above the island centre is followed to the first
                    // air-over-floor spot up to 16 below him, stopping at the void level; failing
                    // that, the rim toward him, then a spot beside the bed.
                    if (team.islandCentre != null
                            && ig.method_10264() > team.islandCentre.method_10264() + 2) {
                        class_2338 ground = null;
                        for (int dy = 1; dy <= 16 && ground == null; dy++) {
                            class_2338 below = ig.method_10087(dy);
                            if (below.method_10264() <= arena.voidLevel()) break;
                            if (Navigator.isFloor(level, below.method_10074())
                                    && level.method_8320(below).method_26215()) ground = below;
                        }
                        ig = ground != null ? ground : rimToward(team, intruder.method_19538());
                        if (ig == null) ig = standingSpotBeside(team);
                    }
                    goal = ig;
                } else if (archerPost != null && !archerPost.method_19771(team.bedPos, 4.0)) {
                    bot.setRoamGoal(archerPost);
                    bot.setLeash(archerPost, 16);
                    break;
                } else if (shellIncomplete(team) && bot.placer().countBlocks() >= 8
                        // One slot in three is spent patrolling instead.
                        && (int) (elapsedSeconds / 9.0) % 3 != 2) {
                    goal = wallWorkSpot(team);
                } else {
                    class_2338 loot = nearestLoot(bot, Math.min(20, team.homeRadius));
                    if (loot != null && !loot.method_19771(team.islandCentre, team.homeRadius)) {
                        loot = null; // never walk off the island for drops
                    }
                    if (loot != null) {
                        bot.setRoamGoal(loot);
                        break;
                    }
                    // Patrol in three legs: beside the bed, then the generators.
                    int leg = (int) (elapsedSeconds / 7.0) % 3;
                    // Each patrol leg lasts 7 s: beside the bed, then the bronze generator, then
                    // the iron one, or bronze again without it.
                    class_2338 legGoal = switch (leg) {
                        case 0 -> standingSpotBeside(team);
                        case 1 -> team.generatorPos;
                        default -> team.ironGeneratorPos != null
                                ? team.ironGeneratorPos : team.generatorPos;
                    };
                    bot.setRoamGoal(legGoal);
                    break;
                }
                bot.setRoamGoal(goal);
            }
            case GATHER_HOME -> {
                // Loot within min(24, homeRadius) of the bot counts only inside homeRadius of the
                // island centre.
                class_2338 loot = nearestLoot(bot, Math.min(24, team.homeRadius));
                // Never walk over the rim for drops.
                if (loot != null
                        && !loot.method_19771(team.islandCentre, team.homeRadius)) loot = null;
                // After the opening, bots spend some time at the iron generator too.
                class_2338 spawner = team.generatorPos;
                if (elapsedSeconds > 45.0 && team.ironGeneratorPos != null) {
                    String who = bot.entity.method_5477().getString();
                    // After 45 s each bot spends one 8 s slot in three at the iron generator,
                    // shifted by 0 to 7 s from its name hash so teammates do not move together. At
                    // 100 s with offset 4: 104/8 = 13, 13 % 3 = 1, so bronze.
                    int phase = (int) ((elapsedSeconds + Math.abs(who.hashCode()) % 8) / 8.0);
                    if (phase % 3 == 2) spawner = team.ironGeneratorPos;
                }
                bot.setRoamGoal(loot != null ? loot : spawner);
                bot.setLeash(team.islandCentre, team.homeRadius + 6);
            }
            case GATHER_MID -> {
                // Nearest drop if one is close; otherwise hold a generator.
                class_2338 loot = nearestLoot(bot, 8.0);
                // Loot beyond 10 blocks of the centre counts only within 6 of a gold generator.
                if (loot != null && !loot.method_19771(arena.centre, 10.0)) {
                    // Off the platform proper, only drops near a gold generator justify the detour.
                    boolean nearGold = false;
                    for (class_2338 gen : arena.diamondGenerators) {
                        if (loot.method_19771(gen, 6.0)) { nearGold = true; break; }
                    }
                    if (!nearGold) loot = null;
                }
                class_2338 midGoal = arena.centre;
                boolean onPlatform = bot.entity.method_24515()
                        .method_19771(arena.centre, TeamCoordinator.centreRadius());
                class_243 threat = commanderFor(team).knowledge().nearestKnownEnemy(arena.centre, 60.0);
                String holderKey = bot.entity.method_5477().getString();
                // Lip rails are capped at 12 per life by this counter.
                int railed = lipRailsPlaced.getOrDefault(holderKey, 0);
                // Rail the platform's lip facing a known enemy.
                if (onPlatform && bot.currentTarget() == null && threat != null && railed < 12
                        && bot.placer().countBlocks() >= 24 && bot.rng().chance(0.5)) {
                    // On the platform with a known enemy within 60 of the centre, no target and 24
                    // blocks, half the refreshes go to the lip facing that enemy; a lip within 3
                    // of a gold generator is skipped. A rail is tried only once the bot is within
                    // 2.5 of the lip.
                    class_2338 lip = rimPoint(arena.centre, threat, TeamCoordinator.centreRadius());
                    boolean nearGold = false;
                    for (class_2338 gen : arena.diamondGenerators) {
                        if (lip.method_19771(gen, 3.0)) { nearGold = true; break; }
                    }
                    if (!nearGold) {
                        if (bot.entity.method_24515().method_19771(lip, 2.5)
                                && bot.tactics().placeRail()) {
                            lipRailsPlaced.put(holderKey, railed + 1);
                            logTactic(bot, "railed the centre lip");
                        }
                        bot.setRoamGoal(lip);
                        return;
                    }
                }
                // On the platform, rotate between generators, offset per bot; otherwise
                // head to the nearest one.
                if (onPlatform && !arena.diamondGenerators.isEmpty()) {
                    // Rotation index is (t/9 + hash % n) truncated, then mod n. With 4 generators,
                    // offset 1 and t = 20 s: 2.22 + 1 = 3.22, so generator 3; each bot moves on
                    // every 9 s.
                    int n = arena.diamondGenerators.size();
                    int idx = (int) (elapsedSeconds / 9.0
                            + Math.abs(bot.entity.method_5477().getString().hashCode()) % n) % n;
                    midGoal = arena.diamondGenerators.get(idx);
                } else {
                    double bestD = Double.MAX_VALUE;
                    for (class_2338 g : arena.diamondGenerators) {
                        double d = g.method_10262(bot.entity.method_24515());
                        if (d < bestD) { bestD = d; midGoal = g; }
                    }
                }
                // The leash keeps the bot within centre radius + 6 of the arena centre.
                bot.setRoamGoal(loot != null ? loot : midGoal);
                bot.setLeash(arena.centre, TeamCoordinator.centreRadius() + 6);
            }
            case PUSH_BED -> {
                bot.clearLeash(); // we are leaving our island to attack another.
                Team victim = plan.targetTeam() == null ? null : teamNamed(plan.targetTeam());
                // A missing or eliminated target is replaced and written back to the plan.
                if (victim == null || isTeamEliminated(victim)) {
                    victim = pickTargetTeam(bot, team);
                    if (victim != null) {
                        plan.setTargetTeam(victim.name);
                    }
                }
                if (victim == null) {
                    // Nothing left to attack: stay beside our own bed.
                    bot.setRoamGoal(standingSpotBeside(team));
                    return;
                }

                Assignment order = commanderFor(team).assignmentOf(bot.entity.method_5477().getString());
                // The commander's approach counts only when this bot is an attacker ordered
                // against this same victim.
                Approach approach = order != null && order.isAttacker()
                        && order.targetTeam != null && order.targetTeam.equals(victim.name)
                        ? order.approach : null;
                boolean flankWanted = approach != null
                        ? approach.isFlank()
                        : (bot.campaign() != null
                                && bot.campaign().wantsFlankApproach());

                // Flank run: route around the island instead of straight in.
                if (victim.bedAlive && bot.campaign() != null && flankWanted) {
                    // Flank runs need a live bed and a campaign; a null flank goal falls through
                    // to the straight advance.
                    class_2338 flank = bot.campaign().flankGoal(bot, victim, arena,
                            approach == null ? 0 : approach.side);
                    if (flank != null) {
                        bot.setRoamGoalDirect(flank);
                        return;
                    }
                }
                // Advance on a spot beside the bed, never the bed block itself.
                class_2338 bedGoal = victim.bedAlive
                        ? standingSpotNear(victim, bot.entity.method_24515()) : victim.spawnPos;
                // Support archers hold where they are once in range of the enemy island.
                if (order != null && order.role == Assignment.Role.SUPPORT_ARCHER
                        && bot.bow().hasBow() && victim.islandCentre != null
                        && bot.entity.method_24515().method_19771(victim.islandCentre,
                                victim.homeRadius + 14)) {
                    // A support archer with a bow within homeRadius + 14 of the victim island
                    // holds its current spot on a 6 block leash. A bedless victim is advanced on
                    // at its spawn.
                    class_2338 post = bot.entity.method_24515();
                    bot.setRoamGoal(post);
                    bot.setLeash(post, 6);
                    return;
                }
                if (approach != null) {
                    bot.setRoamGoalDirect(bedGoal);
                } else {
                    bot.setRoamGoal(bedGoal);
                }
            }
            default -> {
            }
        }
    }

    /** A free standing spot ringing the team's own bed. */
    private class_2338 standingSpotBeside(Team owner) {
        return standingSpotNear(owner, null);
    }

    /**
     * A viable standing spot in the rings around a bed, outside its shell and not
     * behind it: nearest to {@code from} if given, otherwise nearest to the bed.
     */
    private class_2338 standingSpotNear(Team owner, class_2338 from) {
        // Rings are squares of radius 1 to 4 around the bed foot, each tried at heights +1, 0 and
        // -1. Spots in the two-layer plan or behind the bed are excluded; each needs two air
        // blocks over floor above the void.
        class_2338 bed = owner.bedPos;
        Set<class_2338> shell = new HashSet<>(
                BedDefence.layeredPlan(owner, 2, arena.centre));
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        for (int r = 1; r <= 4; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = 1; dy >= -1; dy--) {
                        class_2338 c = bed.method_10069(dx, dy, dz);
                        if (shell.contains(c) || behindTheBed(owner, c)) continue;
                        if (!level.method_8320(c).method_26215()
                                || !level.method_8320(c.method_10084()).method_26215()
                                || !Navigator.isFloor(level, c.method_10074())
                                || c.method_10264() <= arena.voidLevel()) continue;
                        // Without a start point the score is squared distance to the bed; with
                        // one, squared distance to it plus 0.5 per ring.
                        double score = from == null ? c.method_10262(bed)
                                : c.method_10262(from) + r * 0.5;
                        if (score < bestScore) { bestScore = score; best = c; }
                    }
                }
            }
            // The innermost ring with any viable spot wins.
            if (best != null) return best;
        }
        // Two above the bed when no ring has a viable spot.
        return bed.method_10086(2);
    }

    /** The enemy team to attack: near, with a live bed, and not already claimed by teammates. */
    private Team pickTargetTeam(Bot bot, Team self) {
        // bot may be null; then there is no campaign bias and no pickaxe check.
        Team best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        boolean hasPickaxe = bot != null && Shop.hasAnyPickaxe(bot);
        for (Team other : arena.teams) {
            if (other == self || isTeamEliminated(other)) {
                continue;
            }
            // Example: an island 40 blocks away gives -14; a live bed +20; one teammate already on
            // it -25; one member +4; total -15. A bedless team with members gets +8 instead of
            // +20.
            double distance = Math.sqrt(other.islandCentre.method_10262(self.islandCentre));
            double score = -distance * 0.35;
            if (bot != null && bot.campaign() != null) {
                score += bot.campaign().targetBias(other, bot.memory(),
                        hasPickaxe, distance);
            }
            if (other.bedAlive) {
                score += 20.0;
            }
            if (!other.bedAlive && !other.members().isEmpty()) {
                score += 8.0;
            }

            // Spread the team across targets.
            int claimed = 0;
            // Counts teammates whose stored plan already targets this team.
            for (Map.Entry<String, BotPlan> entry : plans.entrySet()) {
                Team mate = teamByBot.get(entry.getKey());
                if (mate != self || !other.name.equals(entry.getValue().targetTeam())) continue;
                claimed++;
            }
            score -= claimed * 25.0;
            // Slight preference for teams with fewer members.
            score += (2 - Math.min(2, other.members().size())) * 4.0;
            // Member bonus is 8 for an empty team, 4 for one member, none for two or more; the
            // strictly higher score wins, so ties keep the earlier team.
            if (score > bestScore) {
                bestScore = score;
                best = other;
            }
        }
        return best;
    }

    /** When close to an enemy bed, mines towards it and breaks it. */
    private void updateBedBreaking(Bot bot, Team team) {
        String name = bot.entity.method_5477().getString();
        Team victim = null;
        // The victim is the first enemy team in arena order with a live bed within 6 blocks.
        for (Team other : arena.teams) {
            if (other == team || !other.bedAlive || other.bedPos == null) {
                continue;
            }
            if (bot.entity.method_24515().method_19771(other.bedPos, 6.0)) {
                victim = other;
                break;
            }
        }
        if (victim == null) {
            // Only the bed's own mining is stopped; a bridge cut or a dig-out carries on.
            if (bot.miner().isMining() && bot.isHoldingPosition()) {
                // Only mining from a held position, which this method sets, is stopped here.
                bot.stopMining();
            }
            bot.setHoldPosition(false);
            bedStuckTimers.remove(name);
            return;
        }

        if (bot.currentTarget() != null) {
            // Any current target near an enemy bed is reported as squad contact.
            commanderFor(team).noteSquadContact(
                    name, bot.currentTarget().method_5477().getString());
        }
        // noteBedContact decides whether this arrival is fresh; only then is the commander told
        // and the ATTEMPT row written.
        boolean freshContact = bot.campaign() != null
                && bot.campaign().noteBedContact(victim.name);
        if (freshContact) {
            commanderFor(team).noteAttemptReached(name, victim.name);
        }
        // One log row per arrival at an enemy bed.
        if (freshContact && MatchLog.isRecording()) {
            // Defenders are living victim bots within 12 blocks of their bed; shell and layered
            // count the built spots of each plan.
            int defenders = 0;
            for (Bot other : BotManager.get().all()) {
                if (teamOf(other) != victim || !other.entity.method_5805()) {
                    continue;
                }
                if (other.entity.method_24515().method_19771(victim.bedPos, 12.0)) {
                    defenders++;
                }
            }
            int shell = 0;
            int layered = 0;
            for (class_2338 spot : BedDefence.layeredPlan(victim, 2, arena.centre)) {
                if (!level.method_8320(spot).method_26215()) layered++;
            }
            for (class_2338 spot : BedDefence.shellPlan(victim)) {
                if (!level.method_8320(spot).method_26215()) shell++;
            }
            MatchLog.get().event("ATTEMPT", String.format(
                    "%s reached %s's bed (hp=%.0f armour=%d weapon=%s bow=%s blocks=%d pick=%s "
                            + "defenders=%d shell=%d layered=%d t=%.0f)",
                    name, victim.name, bot.entity.method_6032(), Shop.chestplateTier(bot),
                    MatchLog.weaponOf(bot), bot.bow().hasBow(), bot.placer().countBlocks(),
                    Shop.hasAnyPickaxe(bot), defenders, shell, layered, elapsedSeconds));
        }

        class_2338 toBreak = nextBedObstacle(bot, victim);
        if (toBreak == null) {
            bot.setHoldPosition(false);
            bot.stopMining();
            // Nothing breakable in reach: wander around the bed, and give up after a while.
            double stuck = bedStuckTimers.getOrDefault(name, 0.0) + 0.05;
            bedStuckTimers.put(name, stuck);
            if (stuck > 6.0) {
                bedStuckTimers.remove(name);
                BotPlan plan = plans.get(name);
                if (plan != null) plan.invalidate();
                if (MatchLog.isRecording()) {
                    MatchLog.get().event("UNSTUCK", String.format(
                            "%s gave up on the %s bed after finding nothing breakable", name, victim.name));
                }
                return;
            }
            // A new random spot is picked only when there is none or the bot is within 1.5 of it.
            if (bot.roamGoal() == null || bot.entity.method_24515().method_19771(bot.roamGoal(), 1.5)) {
                bot.setRoamGoal(randomSpotAround(victim.bedPos, bot));
            }
            return;
        }
        bedStuckTimers.remove(name);
        // Holding keeps the bot in place while mining; it is released when nothing is left to
        // break or the bot leaves every enemy bed.
        bot.setHoldPosition(true);
        // The name is read before mining, since the block may be gone afterwards.
        String blockName = level.method_8320(toBreak).method_26204().method_9518().getString();
        class_2338 head = victim.bedPos.method_10093(victim.bedFacing);
        // Either half of the bed marks the MINED row as the bed.
        boolean wasBed = toBreak.equals(victim.bedPos) || toBreak.equals(head);
        if (bot.mineBlock(toBreak) && MatchLog.isRecording()) {
            MatchLog.get().event("MINED", String.format(
                    "%s broke %s at %s%s", name, blockName, toBreak.method_23854(), wasBed ? "  <-- BED" : ""));
        }
    }

    private class_2338 randomSpotAround(class_2338 bed, Bot bot) {
        // Candidates are air spots with a non-air block beneath, 2 or 3 blocks out from the bed
        // foot in each horizontal direction; one is picked with the bot's own generator, or two
        // above the bed when none qualify.
        List<class_2338> options = new ArrayList<>();
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            for (int out = 2; out <= 3; out++) {
                class_2338 candidate = bed.method_10079(dir, out);
                if (level.method_8320(candidate).method_26215()
                        && !level.method_8320(candidate.method_10074()).method_26215()) {
                    options.add(candidate);
                }
            }
        }
        if (options.isEmpty()) {
            return bed.method_10086(2);
        }
        return options.get(bot.rng().rangeInt(0, options.size()));
    }

    /**
     * The bed itself if in reach, otherwise the nearest reachable breakable block
     * that lies closer to the bed than the bot does.
     */
    private class_2338 nextBedObstacle(Bot bot, Team victim) {
        // Bed foot first, then head; otherwise a 7 × 5 × 7 box around the bot (dy -1 to 3) is
        // searched.
        class_2338 foot = victim.bedPos;
        class_2338 head = foot.method_10093(victim.bedFacing);
        if (bot.miner().canReach(foot)) {
            return foot;
        }
        if (bot.miner().canReach(head)) {
            return head;
        }
        class_2338 self = bot.entity.method_24515();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    class_2338 candidate = self.method_10069(dx, dy, dz);
                    if (level.method_8320(candidate).method_26215()) continue;
                    // Only beds and player-built blocks are breakable; negative hardness marks a
                    // block as unbreakable.
                    if (!isBreakable(candidate)) continue;
                    if (level.method_8320(candidate).method_26214(level,
                            candidate) < 0) continue; // unbreakable: skip
                    // Only blocks strictly closer to the bed foot than the bot's feet count, so
                    // each break works toward the bed; the nearest of these to the bot wins.
                    if (candidate.method_10262(foot)
                            >= self.method_10262(foot)) continue;
                    if (!bot.miner().canReach(candidate)) continue;
                    double d = candidate.method_10262(self);
                    if (d < bestDist) {
                        bestDist = d;
                        best = candidate;
                    }
                }
            }
        }
        return best;
    }

    /** Cover, rails and bridge-cutting, when the bot has blocks to spare. */
    private void updateTactics(Bot bot, Team team) {
        // Never interrupt mining at a held position.
        if (bot.miner().isMining() && bot.isHoldingPosition()) return;

        // At most one tactic per tick, tried in order: roof while bridging, cover, rail when
        // exposed, rail before shooting, a chance rail while bridging, then bridge cutting at
        // home.
        boolean canSpareBlocks = bot.placer().countBlocks() >= 12;
        // Under fire while bridging: cautious or skilled bots roof the bridge.
        if (bot.movement().isBridging() && bot.tactics().wantsCover()
                && bot.placer().countBlocks() >= 24
                && (bot.personality.selfPreservation >= 0.5 || bot.skill.skill >= 0.6)
                && bot.tactics().placeTunnelSegment()) {
            logTactic(bot, "roofed the bridge under fire");
            return;
        }
        if (canSpareBlocks && bot.tactics().wantsCover() && bot.tactics().placeCover()) {
            logTactic(bot, "placed cover against ranged fire");
            return;
        }
        boolean exposedOnBridge = bot.movement().isBridging() || isOnNarrowFooting(bot);
        if (exposedOnBridge && canSpareBlocks && bot.tactics().wantsCover()
                && bot.tactics().placeRail()) {
            logTactic(bot, "railed the bridge under fire");
            return;
        }
        // An archer on a narrow footing rails before shooting.
        if (canSpareBlocks && bot.bow().hasBow() && isOnNarrowFooting(bot)
                && bot.currentTarget() != null
                && bot.tactics().placeRail()) {
            logTactic(bot, "railed the bridge before shooting");
            return;
        }
        // Occasional rails while bridging, more likely for cautious bots or after being shot at.
        boolean shotRecently = bot.campaign() != null && bot.campaign().wantsProactiveRails();
        // Chance per tick while bridging with 28 or more blocks: 0.1 plus 0.35 × selfPreservation,
        // plus 0.3 when recently shot. With selfPreservation 0.5 and a recent shot: 0.1 + 0.175 +
        // 0.3 = 0.575.
        double railChance = 0.1 + 0.35 * bot.personality.selfPreservation + (shotRecently ? 0.3 : 0.0);
        if (bot.movement().isBridging() && bot.placer().countBlocks() >= 28 && bot.rng().chance(railChance)
                && bot.tactics().placeRail()) {
            logTactic(bot, "railed the bridge");
            return;
        }

        // Standing still at home: cut enemy bridges.
        boolean stationary = bot.entity.method_18798().method_37268() < 0.004;
        // Stillness is a squared velocity below 0.004; home is within 20 blocks of the island
        // centre.
        boolean defendingHome = bot.entity.method_24515().method_19771(team.islandCentre, 20);
        if (stationary && defendingHome && bot.placer().isReady()) {
            // A player-built block the miner already targets is finished first; otherwise there is
            // a 12% chance per tick to look for an enemy bridge, passing 10 to the search.
            class_2338 current = bot.miner().target();
            if (current != null && !level.method_8320(current).method_26215()
                    && arena.isPlayerBuilt(level, current)) {
                if (bot.mineBlock(current)) {
                    logTactic(bot, "cut an enemy bridge at " + current.method_23854());
                }
            } else if (bot.rng().chance(0.12)) {
                class_2338 bridge = bot.tactics()
                        .findEnemyBridge(team.islandCentre, 10);
                if (bridge != null && bot.mineBlock(bridge)) {
                    logTactic(bot, "cut an enemy bridge at " + bridge.method_23854());
                }
            }
        }
    }

    private final Map<String, Double> digOutLogged = new HashMap<>();

    /**
     * Boxed in: mines a player-built block beside the bot, preferring the one
     * closest to the goal. Returns false if there is nothing to dig.
     */
    private boolean digOut(Bot bot, Team team) {
        class_2338 feet = bot.entity.method_24515();
        // Digs toward the roam goal, or the shop when there is none; with neither there is nothing
        // to dig toward.
        class_2338 goal = bot.roamGoal() != null ? bot.roamGoal()
                : team.shopPos;
        if (goal == null) return false;
        class_2338 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int open = 0;
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 side = feet.method_10093(dir);
            // A side is open when both its feet and head blocks have empty collision shapes; open
            // sides need no digging.
            boolean sideOpen = level.method_8320(side).method_26220(level, side).method_1110()
                    && level.method_8320(side.method_10084()).method_26220(
                            level, side.method_10084()).method_1110();
            if (sideOpen) {
                open++;
                continue;
            }
            for (class_2338 candidate : new class_2338[]
                    {side, side.method_10084()}) {
                // Candidates are the feet and head blocks of each closed side that are non-air,
                // player-built and not either half of the team's own bed.
                if (level.method_8320(candidate).method_26215()
                        || !arena.isPlayerBuilt(level, candidate)) continue;
                if (candidate.equals(team.bedPos)
                        || (team.bedPos != null
                        && candidate.equals(team.bedPos.method_10093(team.bedFacing)))) {
                    continue; // never mine your own bed to get home
                }
                // Negative distance to the goal, so the closest candidate scores highest.
                double toward = -Math.sqrt(candidate.method_10262(goal));
                if (toward > bestScore) {
                    bestScore = toward;
                    best = candidate;
                }
            }
        }
        if (best == null) return false;
        // True whenever a candidate exists, even if this tick's mining did not get through it.
        boolean broke = bot.mineBlock(best);
        if (MatchLog.isRecording()) {
            String name = bot.entity.method_5477().getString();
            double last = digOutLogged.getOrDefault(name, -999.0);
            // Logged on a break, or at most every 10 s while still digging.
            if (broke || elapsedSeconds - last > 10.0) {
                digOutLogged.put(name, elapsedSeconds);
                MatchLog.get().event("DIGOUT", String.format(
                        "%s walled in at %s - digging %s toward %s%s",
                        name, feet.method_23854(), best.method_23854(),
                        goal.method_23854(), broke ? " (through)" : ""));
            }
        }
        return true;
    }

    /** Standing on a block with air on at least two horizontal sides of it. */
    private boolean isOnNarrowFooting(Bot bot) {
        // Looks at the block under the feet; air there means no footing and gives false.
        class_2338 under = bot.entity.method_24515().method_10074();
        if (level.method_8320(under).method_26215()) {
            return false;
        }
        int open = 0;
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            if (level.method_8320(under.method_10093(dir)).method_26215()) {
                open++;
            }
        }
        return open >= 2;
    }

    private void logTactic(Bot bot, String what) {
        if (MatchLog.isRecording()) {
            MatchLog.get().event("TACTIC",
                    String.format("%s %s", bot.entity.method_5477().getString(), what));
        }
    }

    /** Builds the shell around the team's own bed. */
    private void updateBedDefence(Bot bot, Team team) {
        // Gate order: live bed, blocks in hand, before act IV, builder not resting, 20 blocks
        // unless on defence duty, within 9 blocks of the bed, and a reason to fortify now.
        if (team.bedPos == null || !team.bedAlive) {
            return;
        }
        if (!bot.placer().hasBlocks()) {
            return;
        }
        if (act.ordinal() >= MatchClock.Act.IV.ordinal()) return;
        String name = bot.entity.method_5477().getString();
        if (!bedDefence.canBuild(name)) return;
        BotPlan plan = plans.get(name);
        boolean onDefenceDuty = plan != null && plan.step() == BotPlan.Step.DEFEND;
        if (!onDefenceDuty && bot.placer().countBlocks() < 20) return;
        if (!bot.entity.method_24515().method_19771(team.bedPos, 9)) return;
        if (!wantsToFortifyNow(bot, team, onDefenceDuty)) return;

        boolean secondLayer = false;
        // innerCount marks how many leading entries of the working plan count as inner when
        // placing.
        List<class_2338> innerPlan = BedDefence.layeredPlan(team, 1, arena.centre);
        int innerCount = innerPlan.size();
        int innerOpenCount = 0;
        for (class_2338 spot : innerPlan) if (level.method_8320(spot).method_26215()
                && !unworkable(team, spot)) innerOpenCount++;
        boolean innerOpen = innerOpenCount > 1;
        List<class_2338> project = secondLayer && !innerOpen
                ? BedDefence.layeredPlan(team, 2, arena.centre) : innerPlan;
        if (project != innerPlan) {
            // Skip outer spots at bed level whose outward neighbour is natural terrain.
            class_2338 bedMid = team.bedPos.method_10093(team.bedFacing)
                    .method_10081(team.bedPos).method_35830(1);
            List<class_2338> kept = new ArrayList<>(project.size());
            for (class_2338 spot : project) {
                boolean outer = innerPlan.indexOf(spot) < 0;
                if (outer && spot.method_10264() == team.bedPos.method_10264()) {
                    int ox = Integer.signum(spot.method_10263() * 2 - bedMid.method_10263());
                    int oz = Integer.signum(spot.method_10260() * 2 - bedMid.method_10260());
                    class_2338 outward = spot.method_10069(ox, 0, oz);
                    if (!level.method_8320(outward).method_26215()
                            && !arena.isPlayerBuilt(level, outward)) continue;
                }
                kept.add(spot);
            }
            project = kept;
        }
        class_2338 feet = bot.entity.method_24515();
        // Builds only with feet and head outside the plan; otherwise the bot first steps out to a
        // work spot.
        if (!project.contains(feet) && !project.contains(feet.method_10084())) {
            // True for any living teammate within 6 blocks of the bed, this bot included.
            boolean defenderHome = false;
            for (Bot mate : BotManager.get().all()) {
                if (teamOf(mate) == team && mate.entity.method_5805()
                        && mate.entity.method_24515().method_19771(team.bedPos, 6)) {
                    defenderHome = true;
                    break;
                }
            }
            boolean shellDone = true;
            // The shell is done when no spot is open, or every open spot is contested and no
            // defender is home.
            for (class_2338 spot : project) {
                // A contested spot still counts as open work while a defender is home.
                if (level.method_8320(spot).method_26215()
                        && (!bedDefence.isContested(spot) || defenderHome)) {
                    shellDone = false;
                    break;
                }
            }
            // Breached spots first, farthest from the bed first, then the rest.
            List<class_2338> ordered = new ArrayList<>(project.size());
            // Breached spots lead, sorted farthest from the bed first; the rest follow in plan
            // order.
            List<class_2338> holes = new ArrayList<>();
            for (class_2338 spot : project) {
                if (bedDefence.isBreached(spot)) {
                    holes.add(spot);
                }
            }
            holes.sort((a, b) -> Double.compare(b.method_10262(team.bedPos), a.method_10262(team.bedPos)));
            ordered.addAll(holes);
            for (class_2338 spot : project) {
                if (!bedDefence.isBreached(spot)) {
                    ordered.add(spot);
                }
            }
            // Drop open spots enclosed on every side and from above.
            ordered.removeIf(spot -> {
                // Solid spots are kept here and filtered out in the next loop.
                if (!level.method_8320(spot).method_26215()) {
                    return false;
                }
                for (class_2350 dir : class_2350.class_2353.field_11062) {
                    if (level.method_8320(spot.method_10093(dir)).method_26215()) {
                        return false;
                    }
                }
                return !level.method_8320(spot.method_10084()).method_26215();
            });
            // Shell finished and nobody at the bed: build the archer nest and approach walls.
            if (shellDone && bot.placer().countBlocks() >= 28 && intruderAtBed(team) == null) {
                // With the shell done, 28 blocks and no intruder, the work list becomes the archer
                // nest plan followed by the approach walls; innerCount 0 makes every placement
                // outer.
                List<class_2338> works = new ArrayList<>(BedDefence.archerNestPlan(team));
                works.addAll(BedDefence.approachWallPlan(team));
                ordered = works;
                innerCount = 0;
            }
            List<class_2338> visible = new ArrayList<>();
            List<class_2338> unseen = new ArrayList<>();
            // Solid or temporarily unworkable spots are skipped; the rest split by whether the
            // placer can see them.
            for (class_2338 spot : ordered) {
                if (!level.method_8320(spot).method_26215() || unworkable(team, spot)) {
                    continue;
                }
                if (bot.placer().canSee(spot)) {
                    visible.add(spot);
                    continue;
                }
                unseen.add(spot);
            }
            // Nothing in sight: walk to a spot that can see the first open one, and
            // give it up if it stays out of sight.
            if (visible.isEmpty() && !unseen.isEmpty()) {
                // Chase time is tracked per bot and spot; after 8 s out of sight the spot is
                // marked unworkable for 60 s.
                class_2338 chase = unseen.get(0);
                String key = name + "@" + chase.method_23854();
                double since = chaseSince.computeIfAbsent(key, k -> elapsedSeconds);
                if (elapsedSeconds - since > 8.0) {
                    unworkableUntil.put(chase.method_10062(), elapsedSeconds + 60.0);
                    chaseSince.remove(key);
                    fortifySkip(name, "gave up on " + chase.method_23854() + " (never in sight)");
                    return;
                }
                bot.setRoamGoal(wallWorkSpot(team, unseen, feet));
                fortifySkip(name, "nothing in sight from " + feet.method_23854());
                return;
            }
            // Something is in sight, so this bot's chase timers are dropped.
            chaseSince.keySet().removeIf(k -> k.startsWith(name + "@"));
            String why = "nothing open";
            // Spots are tried in order; the first that passes every check is placed, and the
            // reason from the last skipped spot is what gets logged.
            for (class_2338 spot : visible) {
                if (bedDefence.isContested(spot) && !defenderHome) { why = "contested"; continue; }
                // No block goes into the bot's own bounding box.
                if (bot.entity.method_5829().method_994(new class_238(spot))) {
                    why = "own body"; continue;
                }
                if (!bot.placer().canPlaceAt(spot)) {
                    why = "no support"; continue;
                }
                // A spot is inner when its index in the project falls within the inner plan's
                // count.
                boolean inner = innerCount > 0 && project.indexOf(spot) < innerCount;
                if (bot.placer().placeAt(spot, inner)) {
                    // Builder rest time: shorter for skilled bots and against human diggers.
                    class_1657 digger = intruderAtBed(team);
                    boolean humanDigger = digger != null && isHuman(digger.method_5477().getString());
                    // Rest after a placement is 2.2 - skill seconds, times 0.7 against a human
                    // digger: skill 0.5 gives 1.7 s, or 1.19 s against a human.
                    bedDefence.noteBuilt(name, (2.2 - 1.0 * bot.skill.skill) * (humanDigger ? 0.7 : 1.0));
                    if (MatchLog.isRecording()) {
                        MatchLog.get().event("FORTIFY", String.format(
                                "%s walled the %s bed at %s (%s, %s)",
                                name, team.name, spot.method_23854(),
                                inner ? "inner" : "outer",
                                level.method_8320(spot).method_26204().method_9518().getString()));
                    }
                    return;
                }
                // A cooldown failure ends the tick quietly; other failures are logged, and reach
                // or sight failures send the bot to a better work spot. Only one real attempt is
                // made per tick.
                if (bot.placer().lastFailure() == BlockPlacer.Failure.COOLDOWN) return;
                why = "placement failed (" + bot.placer().lastFailure() + ") at "
                        + spot.method_23854();
                // Out of reach or out of sight: move to a better spot.
                BlockPlacer.Failure f = bot.placer().lastFailure();
                if (f == BlockPlacer.Failure.REACH || f == BlockPlacer.Failure.SIGHT) {
                    bot.setRoamGoal(wallWorkSpot(team, List.of(spot), feet));
                }
                break;
            }
            fortifySkip(name, why);
            return;
        }

        // Standing inside the shell plan: step out to a work spot first.
        bot.setRoamGoal(wallWorkSpot(team, project, feet));
        fortifySkip(name, "standing in the shell");
    }

    // When a bot started chasing a given unseen spot (bot@spot key).
    private final Map<String, Double> chaseSince = new HashMap<>();
    // Spots that have proven unworkable, and until when.
    private final Map<class_2338, Double> unworkableUntil = new HashMap<>();

    /**
     * Marks expire by time; an expired entry reads as workable.
     */
    private boolean unworkable(Team team, class_2338 spot) {
        Double until = unworkableUntil.get(spot);
        return until != null && elapsedSeconds < until;
    }

    private final Map<String, Double> fortifySkipLogged = new HashMap<>();

    /** Logs why a bot is not building, at most once per 10s per bot. */
    private void fortifySkip(String name, String why) {
        if (!MatchLog.isRecording()) return;
        // -999 lets each bot's first skip log at once.
        double last = fortifySkipLogged.getOrDefault(name, -999.0);
        if (elapsedSeconds - last < 10.0) return;
        fortifySkipLogged.put(name, elapsedSeconds);
        MatchLog.get().event("FORTIFY_SKIP", name + ": " + why);
    }

    /** A spot to stand while building the inner shell, or the outer one once the inner is done. */
    private class_2338 wallWorkSpot(Team team) {
        // Picks the inner layer while any of its spots is open and uncontested, otherwise the
        // second layer.
        List<class_2338> inner = BedDefence.layeredPlan(team, 1, arena.centre);
        for (class_2338 spot : inner) {
            if (level.method_8320(spot).method_26215()
                    && !bedDefence.isContested(spot))
                return wallWorkSpot(team, inner, null);
        }
        return wallWorkSpot(team, BedDefence.layeredPlan(team, 2, arena.centre), null);
    }

    /**
     * A spot to stand and place from: near an open spot of the plan, off the bed,
     * not behind it, and not touching the plan itself.
     */
    private class_2338 wallWorkSpot(Team team, List<class_2338> plan, class_2338 from) {
        // Stand spots lie in a 7 × 7 box around an open spot, at its height or one below, outside
        // the plan, off both bed halves, with two air blocks over floor, not behind the bed and
        // not beside any plan spot. Squared distance 1.5 to 16 keeps them about 1.2 to 4 blocks
        // away.
        Set<class_2338> excluded = new HashSet<>(plan);
        List<class_2338> open = new ArrayList<>();
        for (class_2338 spot : plan) {
            if (level.method_8320(spot).method_26215() && !bedDefence.isContested(spot)
                    && !unworkable(team, spot)) open.add(spot);
        }
        // From a known position, the nearest open spot is served first.
        if (from != null) {
            // Sorted by distance from the bot; without a position, plan order decides.
            open.sort((a, b) -> Double.compare(a.method_10262(from), b.method_10262(from)));
        }
        for (class_2338 spot : open) {
            class_2338 best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                for (int dy = 0; dy >= -1; dy--) {
                    class_2338 c = spot.method_10069(dx, dy, dz);
                    if (excluded.contains(c) || c.equals(team.bedPos)
                            || c.equals(team.bedPos.method_10093(team.bedFacing))) continue;
                    if (!level.method_8320(c).method_26215()
                            || !level.method_8320(c.method_10084()).method_26215()) continue; // need feet + head room
                    if (!Navigator.isFloor(level, c.method_10074())) continue;
                    if (behindTheBed(team, c)) continue;
                    boolean touching = false;
                    for (class_2350 dir : class_2350.class_2353.field_11062) {
                        if (excluded.contains(c.method_10093(dir))) {
                            touching = true;
                            break;
                        }
                    }
                    if (touching) continue;
                    double d = c.method_10262(spot);
                    if (d >= 1.5 && d <= 16 && d < bestD) {
                        bestD = d; best = c;
                    }
                }
            }
            // The first open spot with any stand spot wins; the pair is recorded so updateGoal can
            // blame the shell spot when the work spot proves unreachable.
            if (best != null) { workSpotFor.put(best.method_10062(), spot.method_10062()); return best; }
        }
        // No stand spot for any open spot: the free spot beside the bed nearest to it.
        return standingSpotBeside(team);
    }

    /** Whether {@code c} lies more than 1.5 blocks behind the bed, seen from the arena centre. */
    private boolean behindTheBed(Team team, class_2338 c) {
        // Projects the offset from the bed onto the unit vector from bed to arena centre. Example:
        // centre 20 east of the bed, c 2 west of it: projection -2 < -1.5, so behind; 1 west gives
        // -1, not behind.
        if (team.bedPos == null || arena.centre == null) return false;
        double ax = arena.centre.method_10263() - team.bedPos.method_10263();
        double az = arena.centre.method_10260() - team.bedPos.method_10260();
        double cx = c.method_10263() - team.bedPos.method_10263();
        double cz = c.method_10260() - team.bedPos.method_10260();
        double len = Math.max(0.001, Math.sqrt(ax * ax + az * az));
        return (cx * ax + cz * az) / len < -1.5;
    }

    // Work spot -> the shell spot it was chosen for.
    private final Map<class_2338, class_2338> workSpotFor = new HashMap<>();

    private boolean wantsToFortifyNow(Bot bot, Team team, boolean onDefenceDuty) {
        // Reasons in order: an intruder, a breach in the last 30 s, the first 75 s with 12 blocks,
        // defence duty with 8 blocks, or a turtle with 24.
        if (intruderAtBed(team) != null) return true;
        if (bedDefence.breachedWithin(30.0)) return true;
        // Everyone helps with the opening fort.
        if (elapsedSeconds < 75.0 && bot.placer().countBlocks() >= 12) return true;
        if (onDefenceDuty && bot.placer().countBlocks() >= 8) return true;
        return bot.personality == Personality.TURTLE && bot.placer().countBlocks() >= 24;
    }

    /** Beds and player-built blocks are breakable; the map itself is not. */
    public boolean isBreakable(class_2338 pos) {
        // Either half of any team's bed counts, standing or not.
        for (Team team : arena.teams) {
            if (team.bedPos == null) continue;
            if (pos.equals(team.bedPos) || pos.equals(team.bedPos.method_10093(team.bedFacing))) return true;
        }
        return arena.isPlayerBuilt(level, pos);
    }

    public BedDefence bedDefence() { return bedDefence; }
    public class_3218 level() { return level; }

    /** Reports an enemy breaking blocks near a team's bed to that team's commander. */
    private void noticeBedTampering(class_2338 pos, String breakerName) {
        // For each team whose bed is within 6 blocks of the broken block, a non-member breaker
        // found in the server's player list is reported at once with his position.
        for (Team team : arena.teams) {
            if (team.bedPos == null || !pos.method_19771(team.bedPos, 6.0)) continue;
            if (team.isMember(breakerName)) continue;
            class_3222 culprit = server.method_3760().method_14566(breakerName);
            if (culprit != null) commanderFor(team).intel().reportImmediate(
                    breakerName, culprit.method_19538());
        }
    }

    public boolean onBlockBroken(class_2338 pos, String breakerName) {
        noticeBedTampering(pos, breakerName);
        placedByTeam.remove(pos); // the coordinate must not carry stale ownership to a future block
        for (Team team : arena.teams) {
            if (!team.bedAlive || team.bedPos == null) continue;
            class_2338 head = team.bedPos.method_10093(team.bedFacing);
            if (!pos.equals(team.bedPos) && !pos.equals(head)) continue;

            // Bots resolve through teamByBot; anyone else through GameManager's team name.
            Team breakerTeam = teamByBot.get(breakerName);
            if (breakerTeam == null) {
                // Human breakers are looked up by their team name.
                String named = GameManager.get().teamNameOf(breakerName);
                if (named != null) breakerTeam = teamNamed(named);
            }
            // A team's own bed cannot fall: both halves are set back with the bed's facing and
            // their two part values, and false is returned.
            if (breakerTeam == team) {
                // A team cannot break its own bed: put it back.
                level.method_8652(team.bedPos, team.bedBlock().method_9564().method_11657(class_2244.field_11177, team.bedFacing).method_11657(class_2244.field_9967, class_2742.field_12557), 3);
                level.method_8652(team.bedPos.method_10093(team.bedFacing),
                        team.bedBlock().method_9564()
                                .method_11657(class_2244.field_11177, team.bedFacing)
                                .method_11657(class_2244.field_9967,
                                        class_2742.field_12560), 3);
                return false;
            }
            // Only here is bedsBroken credited; a breaker with no team still breaks the bed.
            statsFor(breakerName).bedsBroken++;
            breakBed(team, breakerName, breakerTeam);
            return true;
        }
        return false;
    }

    /**
     * Order: the breaker's campaign is told, bedAlive turns false before commanders hear of it,
     * both bed blocks are replaced, then members still waiting to respawn are final-killed.
     */
    private void breakBed(Team victim, String breakerName, Team breakerTeam) {
        for (Bot b : BotManager.get().all()) {
            if (b.campaign() != null && b.entity.method_5477().getString().equals(breakerName)) {
                b.campaign().noteBedBroken(victim.name, b.memory().clock());
            }
        }
        victim.bedAlive = false;
        for (Team t : arena.teams) {
            commanderFor(t).noteBedBroken(victim.name,
                    breakerTeam == null ? null : breakerTeam.name);
        }
        level.method_8652(victim.bedPos, class_2246.field_10124.method_9564(), 3);
        level.method_8652(victim.bedPos.method_10093(victim.bedFacing),
                class_2246.field_10124.method_9564(), 3);
        // Members waiting to respawn have no bed to return to: they are eliminated.
        for (Bot b : new ArrayList<>(BotManager.get().all())) {
            // Iterates a copy because eliminated bots are removed from BotManager inside the loop.
            String n = b.entity.method_5477().getString();
            if (victim.isMember(n) && respawnTimers.containsKey(n)) {
                respawnTimers.remove(n);
                broadcast(victim.chatColour() + n + "\u00a77 had no bed to return to. \u00a7cFINAL KILL.");
                BotManager.get().remove(server, b);
                teamByBot.remove(n);
                victim.members().remove(n);
                plans.remove(n);
            }
        }
        String breakerColour = breakerTeam == null ? "\u00a7f" : breakerTeam.chatColour();
        broadcast("\u00a7f\u00a7lBED DESTROYED! " + victim.chatColour() + victim.name
                + "\u00a77's bed was broken by " + breakerColour + breakerName);
    }

    public boolean isTeamEliminated(Team team) {
        // A standing bed keeps a team in; without it a registered human member does too; otherwise
        // the team is out only once it has no members left.
        if (team.bedAlive) {
            return false;
        }
        for (String member : team.members()) {
            if (humanPlayers.contains(member)) {
                return false;
            }
        }
        return team.members().isEmpty();
    }

    private void checkWinCondition() {
        // One team left wins; none left is a draw. Either way finished stops further ticks.
        List<Team> alive = new ArrayList<>();
        for (Team team : arena.teams) {
            if (!isTeamEliminated(team)) {
                alive.add(team);
            }
        }
        if (alive.size() <= 1) {
            finished = true;
            if (alive.size() == 1) {
                broadcast("\u00a76\u00a7lGAME OVER - " + alive.get(0).chatColour() + alive.get(0).name + "\u00a76 wins!");
            } else {
                broadcast("\u00a76\u00a7lGAME OVER - draw.");
            }
        }
    }

    public void broadcast(String message) {
        // Strips each section sign and the character after it, so the server log and match record
        // hold plain text while chat keeps the colours.
        String plain = message.replaceAll("\u00a7.", "");
        server.method_3760().method_43514(class_2561.method_43470(message), false);
        CallaNix.LOGGER.info("[BedWars] {}", plain);
        if (MatchLog.isRecording()) {
            MatchLog.get().event("GAME", plain);
        }
    }

    public double elapsedSeconds() {
        return elapsedSeconds;
    }

    public Map<String, Double> respawnTimers() {
        // Returns the live map, so callers see and can change countdowns.
        return respawnTimers;
    }
}
