/*
 * Keeps the one list of live bots and a shared random source used both to seed each bot and to
 * roll lobby skills, personalities and campaigns. spawn builds a body through FakePlayerFactory
 * and registers the Bot. tickAll prunes bots whose entity reports method_31481, then ticks each
 * survivor with its own timing and exception catch. remove and removeAll detach bodies from the
 * server. byEntity lets event hooks map a player back to its Bot.
 */
package com.callanix.bot;

import com.callanix.CallaNix;
import com.callanix.bot.brain.Campaign;
import com.callanix.bot.brain.Personality;
import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.SkillProfile;
import com.callanix.bot.motor.Navigator;
import com.callanix.diag.TickProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Owns the lifecycle of every bot. Ticked once per server tick. */
public final class BotManager {

    private static final BotManager INSTANCE = new BotManager();
    public static BotManager get() { return INSTANCE; }

    private final List<Bot> bots = new ArrayList<>();
    /**
     * Seeded from the clock, so rolls differ between runs.
     */
    private final HumanRandom rng = new HumanRandom(System.nanoTime());

    private BotManager() {}

    public Bot spawn(MinecraftServer server, class_3218 level, String name,
                     double x, double y, double z, double skillRating, Personality personality) {
        class_3222 body = FakePlayerFactory.spawn(server, level, name, x, y, z);
        // Each bot gets its own seed drawn from the shared source.
        Bot bot = new Bot(body, new SkillProfile(skillRating), personality, rng.raw().nextLong());
        bots.add(bot);
        return bot;
    }

    /** Bell-curve skill values for a lobby, shuffled per call. */
    public List<Double> rollLobbySkills(int count) {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double s = rng.gaussianClamped(0.68, 0.18, 2.2);
            // The draw is then held to 0.25..0.98; a draw of 1.1 becomes 0.98, one of 0.1 becomes
            // 0.25.
            out.add(Math.max(0.25, Math.min(0.98, s)));
        }
        Collections.shuffle(out, rng.raw());
        return out;
    }

    /** Roll a single personality. */
    public Personality rollPersonality() {
        // Cut points give RUSHER 35%, BALANCED 35%, ECONOMIST 18% and TURTLE 12% if range is
        // uniform.
        double roll = rng.range(0, 1);
        if (roll < 0.35) return Personality.RUSHER;
        if (roll < 0.70) return Personality.BALANCED;
        if (roll < 0.88) return Personality.ECONOMIST;
        return Personality.TURTLE;
    }

    /** Personality roll with randomness but a capped number of turtles. */
    public List<Personality> rollLobbyPersonalities(int count) {
        List<Personality> out = new ArrayList<>();
        // Eight bots allow 2 turtles, twenty or more allow 3, and fewer than four allow none. Once
        // the cap is hit, turtle rolls become ECONOMIST.
        int turtleCap = Math.min(3, count / 4);
        int turtles = 0;
        for (int i = 0; i < count; i++) {
            double roll = rng.range(0, 1);
            Personality picked;
            if (roll < 0.38) {
                picked = Personality.RUSHER;
            } else if (roll < 0.72) {
                picked = Personality.BALANCED;
            } else if (roll < 0.92 || turtles >= turtleCap) {
                picked = Personality.ECONOMIST;
            } else {
                picked = Personality.TURTLE;
            }
            if (picked == Personality.TURTLE) turtles++;
            out.add(picked);
        }
        Collections.shuffle(out, rng.raw());
        return out;
    }

    /** Personality-weighted campaign choice. */
    public Campaign.Type rollCampaign(Personality personality) {
        return switch (personality) {
            // RUSHER picks MID_LOCK 25% of the time; ECONOMIST picks MID_LOCK 80%; BALANCED splits
            // 55/30/15 over MID_LOCK, SIEGE_ENGINEER and RUSH_BLITZ.
            case RUSHER -> rng.chance(0.25) ? Campaign.Type.MID_LOCK : Campaign.Type.RUSH_BLITZ;
            case TURTLE -> Campaign.Type.FORT_AND_SNIPE;
            case ECONOMIST -> rng.chance(0.80) ? Campaign.Type.MID_LOCK : Campaign.Type.SIEGE_ENGINEER;
            case BALANCED -> {
                double roll = rng.range(0, 1);
                yield roll < 0.55 ? Campaign.Type.MID_LOCK
                        : roll < 0.85 ? Campaign.Type.SIEGE_ENGINEER : Campaign.Type.RUSH_BLITZ;
            }
        };
    }

    public void tickAll(MinecraftServer server) {
        if (bots.isEmpty()) return;
        // Taken once, so every bot sees the same time this tick.
        long nowMs = System.currentTimeMillis();
        // drop bots whose entity was removed
        bots.removeIf(b -> b.entity.method_31481());
        Navigator.beginServerTick();
        // Iterates a copy because a bot's tick may remove bots; the contains check skips any
        // removed mid-loop.
        for (Bot bot : new ArrayList<>(bots)) {
            if (bot.entity.method_31481() || !bots.contains(bot)) continue;
            List<class_3222> nearby = new ArrayList<>(
                    bot.entity.method_51469().method_18456());
            long t0 = System.nanoTime();
            try {
                bot.tick(nowMs, nearby);
                // Skipped when tick throws; the time is still recorded below.
                bot.entity.method_14226();
            } catch (Exception e) {
                CallaNix.LOGGER.error("Bot {} threw during tick", bot.entity.method_5477().getString(), e);
            }
            TickProfile.addBot(
                    bot.entity.method_5477().getString(), System.nanoTime() - t0);
        }
    }

    public void removeAll(MinecraftServer server) {
        // Iterates a copy because remove edits the list.
        for (Bot bot : new ArrayList<>(bots)) remove(server, bot);
        bots.clear();
    }

    public void remove(MinecraftServer server, Bot bot) {
        try {
            // A failed player-list removal is only logged; the entity is still passed to
            // method_31472 and dropped from the list.
            server.method_3760().method_14611(bot.entity);
        } catch (Exception e) {
            CallaNix.LOGGER.warn("Failed to remove bot {} cleanly", bot.entity.method_5477().getString(), e);
        }
        bot.entity.method_31472();
        bots.remove(bot);
    }

    public Bot byEntity(class_3222 entity) {
        // Matches by object identity; returns null when no bot owns the entity.
        for (Bot bot : bots) if (bot.entity == entity) return bot;
        return null;
    }

    public int count() { return bots.size(); }
    /**
     * Returns the backing list itself, so changes to it change the manager's bots.
     */
    public List<Bot> all() { return bots; }
}
