/*
 * Records a bot match as a timestamped text log: start() opens a fresh file and installs the
 * single active instance, and stop() writes the summary and closes it. Callers drive it by calling
 * tick() once per server tick. Each tick advances the knockback probes armed by onDamage, emits
 * DECISION lines when a bot's plan/intent pair changes, and every snapshotInterval ticks writes
 * one STATE line per bot. Snapshots also feed the frozen-time and blocked counters that
 * summarise() reports, so get() must be checked for null before calling instance methods.
 */
package com.callanix.diag;

import com.callanix.CallaNix;
import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.motor.MovementController;
import com.callanix.game.GameManager;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Append-only text log of a bot match.
 * Three streams in one file:
 * <ul>
 *   <li>{@link #event}: event records (combat hits, knockback, decision changes, slow ticks);</li>
 *   <li>periodic snapshots: per-bot one-line state (every 20 ticks);</li>
 *   <li>end-of-match summary: per-bot frozen time, blocked count, blocks held, campaign.</li>
 * </ul>
 * Writes are buffered and flushed after every snapshot and the summary. The file
 * is {@code callanix-match.log} in the game directory and is truncated at each start.
 */
public final class MatchLog {
    /**
     * The one recording instance, or null when nothing is recording; get() returns null in that
     * case.
     */
    private static MatchLog active;

    public static MatchLog get() { return active; }
    public static boolean isRecording() { return active != null; }

    /** Start recording into a fresh log file; returns the path on success. */
    public static Path start() throws IOException {
        // A previous log gets its summary and is closed before the same file is truncated and
        // reopened.
        stop();
        Path dir = FabricLoader.getInstance().getGameDir();
        Path file = dir.resolve("callanix-match.log");
        MatchLog log = new MatchLog(file);
        // The writer must be assigned before any line() call, since line() writes through it
        // directly.
        log.writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        active = log;
        log.line("=== AI Bed Wars match log ===");
        log.line("started " + LocalDateTime.now());
        log.line("columns: TIME  EVENT  detail");
        log.line("");
        return file;
    }

    /** Stop logging, write the summary, and close the file. Safe to call when not recording. */
    public static void stop() {
        if (active == null) return;
        try {
            // summarise() is guarded by its own flag, so a summary already written by a direct
            // call is not repeated here.
            active.summarise();
            active.line("=== log closed " + LocalDateTime.now() + " ===");
            active.writer.flush();
            active.writer.close();
        } catch (IOException e) {
            // The close step is skipped when flush throws, but active is still cleared below, so
            // isRecording() turns false either way.
            CallaNix.LOGGER.warn("Failed closing match log", e);
        }
        active = null;
    }

    /**
     * Wall-clock time to the millisecond, prefixed to every written line.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final Path file;
    private BufferedWriter writer;
    /**
     * Counts tick() calls since this log started and sets the snapshot cadence.
     */
    private int tick;
    /**
     * Also used as elapsed seconds per stationary snapshot: 20 / 20.0 adds 1.0 s of frozen time.
     */
    private int snapshotInterval = 20;

    private MatchLog(Path file) { this.file = file; }

    public Path file() { return file; }

    /**
     * Write failures are logged and swallowed, so a failing disk never throws into the caller's
     * tick.
     */
    private void line(String text) {
        try {
            writer.write(LocalDateTime.now().format(STAMP) + "  " + text);
            writer.newLine();
        } catch (IOException e) {
            CallaNix.LOGGER.warn("match log write failed", e);
        }
    }

    /** Append an event line. */
    public void event(String kind, String detail) {
        // Pads the kind to 14 columns, e.g. "HIT" plus 11 spaces, then one space and the detail.
        line(String.format("%-14s %s", kind, detail));
    }

    // --- combat hits (for knockback analysis) ---

    /**
     * Record one landed hit. Arms a post-hit knockback probe for the victim and
     * logs the damage, plus the victim's bot state if the victim is a bot.
     */
    public void onDamage(class_1309 victim, String attackerName, float amount) {
        onDamage(victim, attackerName, amount, false);
    }

    /**
     * The probe records the victim's position at the moment of the hit. It is keyed by display
     * name and re-resolved on every tick through findPlayer.
     */
    public void onDamage(class_1309 victim, String attackerName, float amount, boolean arrow) {
        String victimName = victim.method_5477().getString();
        probes.add(new KnockbackProbe(victimName, attackerName, victim.method_19538(), amount));
        String extra = "";
        // Bot state is appended only when the victim is a server player that BotManager maps to a
        // bot.
        if (victim instanceof class_3222 sp) {
            Bot bot = BotManager.get().byEntity(sp);
            if (bot != null) {
                extra = String.format(" botState[target=%s intent=%s onGround=%s sprint=%s]",
                    bot.currentTarget() == null ? "-" : bot.currentTarget().method_5477().getString(),
                    intentOf(victimName), sp.method_24828(), sp.method_5624());
            }
        }
        event("HIT", String.format("%s -> %s  dmg=%.1f victimPos=%s%s%s",
            attackerName, victimName, amount, fmt(victim.method_19538()), arrow ? " arrow" : "", extra));
    }

    /**
     * Yields the running game's goal kind for the name, or "-" when no game is running.
     */
    private static String intentOf(String name) {
        GameManager gm = GameManager.get();
        return gm.isRunning() ? gm.game().goalKindOf(name) : "-";
    }

    /**
     * Same lookup as intentOf but for the strategy, also "-" outside a running game.
     */
    private static String planOf(String name) {
        GameManager gm = GameManager.get();
        return gm.isRunning() ? gm.game().strategyOf(name) : "-";
    }

    private static final int KNOCKBACK_SAMPLE_TICKS = 8;

    /** One in-flight knockback observation, measured for a fixed number of ticks. */
    private static final class KnockbackProbe {
        final String victim, attacker;
        final class_243 startPos;
        final float damage;
        /**
         * Starts as the zero vector and is replaced by any sampled velocity that scores higher on
         * method_37268.
         */
        class_243 peakVelocity = class_243.field_1353;
        int ticksLeft = KNOCKBACK_SAMPLE_TICKS;

        KnockbackProbe(String victim, String attacker, class_243 startPos, float damage) {
            this.victim = victim; this.attacker = attacker;
            this.startPos = startPos; this.damage = damage;
        }
    }

    /**
     * Several probes may exist for the same victim at once; each is measured and reported on its
     * own.
     */
    private final List<KnockbackProbe> probes = new ArrayList<>();

    /**
     * Call every server tick. Watches recorded-hit victims and logs their
     * horizontal displacement once the sample window ends; a hit that barely
     * moves anyone is flagged as suspicious.
     */
    public void tick() {
        tick++;
        Iterator<KnockbackProbe> it = probes.iterator();
        while (it.hasNext()) {
            KnockbackProbe probe = it.next();
            class_3222 victim = findPlayer(probe.victim);
            // If the name no longer resolves to a bot or game player, the probe is dropped with no
            // KNOCKBACK line.
            if (victim == null) { it.remove(); continue; }
            class_243 velocity = victim.method_18798();
            if (velocity.method_37268() > probe.peakVelocity.method_37268())
                probe.peakVelocity = velocity;
            // Decrement before the test, so a probe armed with 8 is reported on its 8th tick()
            // call.
            if (--probe.ticksLeft <= 0) {
                class_243 end = victim.method_19538();
                // Uses only the first and third vector components, ignoring the middle one that
                // fmt prints. For example, (0,64,0) to (0.15,64,0.2) gives 0.25, which is not
                // flagged because the test below is strictly less than 0.25.
                double moved = Math.hypot(end.field_1352 - probe.startPos.field_1352, end.field_1350 - probe.startPos.field_1350);
                event("KNOCKBACK", String.format(
                    "%s moved %.3f blocks in %d ticks after being hit by %s (peakVel=%.3f, from=%s to=%s) %s",
                    probe.victim, moved, KNOCKBACK_SAMPLE_TICKS, probe.attacker,
                    probe.peakVelocity.method_37267(), fmt(probe.startPos), fmt(end),
                    moved < 0.25 ? "<-- SUSPICIOUS: barely moved" : ""));
                // Removal goes through the iterator so the list can shrink while it is being
                // walked.
                it.remove();
            }
        }
        // Decision tracking runs every tick, while snapshots run only on ticks 20, 40, 60 and so
        // on.
        trackStepChanges();
        if (tick % snapshotInterval == 0) snapshot();
    }

    /** Per-bot last-seen plan/step, so step CHANGES become decision events. */
    private final Map<String, String> lastStep = new HashMap<>();

    /** Emit a DECISION line whenever a bot's plan or step changes. */
    private void trackStepChanges() {
        for (Bot bot : BotManager.get().all()) {
            String name = bot.entity.method_5477().getString();
            String now = planOf(name) + "/" + intentOf(name);
            // put() returns the previous value, so a bot's first sighting yields null and logs no
            // DECISION for its initial plan.
            String before = lastStep.put(name, now);
            if (before != null && !before.equals(now))
                event("DECISION", String.format("%-10s %s -> %s   (wool=%d hp=%.1f pos=%s)",
                    name, before, now, bot.placer().countBlocks(),
                    bot.entity.method_6032(), fmt(bot.entity.method_19538())));
        }
    }

    /** Running stats for the end summary. */
    private final Map<String, Double> frozenSeconds = new HashMap<>();
    /**
     * Incremented once per snapshot in which the bot is blocked, so it counts snapshots rather
     * than individual ticks.
     */
    private final Map<String, Integer> blockedTicks = new HashMap<>();
    private final Map<String, class_243> lastSnapshotPos = new HashMap<>();
    private boolean summarised;

    /** Per-bot one-line state at this tick. Called from {@link #tick()}. */
    private void snapshot() {
        for (Bot bot : BotManager.get().all()) {
            var e = bot.entity;
            String name = e.method_5477().getString();

            // The position is stored before the comparison, so the first snapshot for a bot has
            // moved 0 and is never counted as stationary.
            class_243 previous = lastSnapshotPos.put(name, e.method_19538());
            double moved = previous == null ? 0 :
                Math.hypot(e.method_19538().field_1352 - previous.field_1352, e.method_19538().field_1350 - previous.field_1350);
            boolean awaitingRespawn = e.method_7325();
            // Stationary means under 0.4 blocks of horizontal travel since the last snapshot. For
            // example, 0.3 blocks in 20 ticks adds 1.0 s. Bots awaiting respawn are excluded.
            boolean stationary = previous != null && moved < 0.4 && !awaitingRespawn;
            if (stationary) frozenSeconds.merge(name, snapshotInterval / 20.0, Double::sum);
            if (bot.movement().blockedReason()
                    != MovementController.Blocked.NONE)
                blockedTicks.merge(name, 1, Integer::sum);

            // Everything goes on one line; the situation summary, when present, is appended after
            // two spaces.
            event("STATE", String.format(
                "%-10s pos=%s hp=%.1f plan=%-14s step=%-11s target=%-10s blocks=%2d armour=%d weapon=%-14s bow=%-5s bronze=%2d iron=%2d gold=%2d kb=%-5s sprint=%-5s ground=%-5s path=%d/%d bridging=%s vel=%.3f moved=%.2f%s goal=%-14s blocked=%-14s blockedFor=%.1fs next=%s campaign=%-24s",
                name, fmt(e.method_19538()), e.method_6032(), planOf(name), intentOf(name),
                bot.currentTarget() == null ? "-" : bot.currentTarget().method_5477().getString(),
                bot.placer().countBlocks(), Shop.chestplateTier(bot),
                weaponOf(bot), bot.bow().hasBow(),
                Shop.count(bot, Currency.BRONZE.item),
                Shop.count(bot, Currency.IRON.item),
                Shop.count(bot, Currency.GOLD.item),
                bot.isBeingKnockedBack(),
                e.method_5624(), e.method_24828(),
                bot.movement().pathIndex(), bot.movement().pathLength(), bot.movement().isBridging(),
                e.method_18798().method_37267(), moved, awaitingRespawn ? " DEAD" : stationary ? " STILL" : "",
                bot.roamGoal() == null ? "-" : bot.roamGoal().method_23854(),
                bot.movement().blockedReason(),
                bot.movement().blockedSeconds(),
                bot.movement().nextWaypoint() == null ? "-" : bot.movement().nextWaypoint().method_23854(),
                bot.campaign() == null ? "-" : bot.campaign().type() + "/" + bot.campaign().phaseName())
                + (bot.situation() == null ? "" : "  " + bot.situation().summary()));
        }
        // Flushing here means each interval's STATE lines reach disk even if the match ends
        // without stop().
        flush();
    }

    /** Best weapon in the bot's inventory: "sword" (with "+S" sharpness level), "pickaxe", "kb-stick" or "none". */
    public static String weaponOf(Bot bot) {
        // Every slot is scanned, and only a strictly higher rank replaces the current best. With
        // two swords, the earlier slot's sharpness is reported even if a later one is sharper.
        class_1661 inv = bot.entity.method_31548();
        String best = "none";
        int bestRank = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            class_1792 item = stack.method_7909();
            int rank = 0;
            String name = null;
            if (item instanceof class_1829) {
                rank = 3;
                int sharp = class_1890.method_8225(
                    class_1893.field_9118, stack);
                name = "sword" + (sharp > 0 ? "+S" + sharp : "");
            } else if (item instanceof class_1810) {
                rank = 2; name = "pickaxe";
            } else if (item == class_1802.field_8600
                && class_1890.method_8225(
                    class_1893.field_9121, stack) > 0) {
                rank = 1; name = "kb-stick";
            }
            if (rank > bestRank) { bestRank = rank; best = name; }
        }
        return best;
    }

    /**
     * Bots are searched first, then the game's server players only while a game runs; otherwise
     * the result is null.
     */
    private static class_3222 findPlayer(String name) {
        for (Bot bot : BotManager.get().all())
            if (bot.entity.method_5477().getString().equals(name)) return bot.entity;
        GameManager gm = GameManager.get();
        if (gm.isRunning())
            for (class_3222 p : gm.serverPlayers())
                if (p.method_5477().getString().equals(name)) return p;
        return null;
    }

    /** End-of-match per-bot summary block. */
    public void summarise() {
        // The flag makes the summary appear once per log, whether it is reached through stop() or
        // called directly first.
        if (summarised) return;
        summarised = true;
        line("");
        line("=== MATCH SUMMARY (frozen_s excludes respawn waits) ===");
        line(String.format("%-10s %8s %8s %8s %8s", "bot", "frozen_s", "blockedT", "blocks", "campaign"));
        // Only bots still in BotManager are listed; names missing from the counters report 0.
        for (Bot bot : BotManager.get().all()) {
            String name = bot.entity.method_5477().getString();
            line(String.format("%-10s %8.1f %8d %8d %8s",
                name, frozenSeconds.getOrDefault(name, 0.0), blockedTicks.getOrDefault(name, 0),
                bot.placer().countBlocks(),
                bot.campaign() == null ? "-" : bot.campaign().type() + "/" + bot.campaign().phaseName()));
        }
        flush();
    }

    private static String fmt(class_243 v) {
        // One decimal per component, in the component order used by every position in the log.
        return String.format("(%.1f,%.1f,%.1f)", v.field_1352, v.field_1351, v.field_1350);
    }

    public void flush() {
        // Flush failures are logged rather than thrown, matching line().
        try { writer.flush(); } catch (IOException e) {
            CallaNix.LOGGER.warn("match log flush failed", e);
        }
    }
}
