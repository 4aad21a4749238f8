/*
 * Builds one command tree under the root literal "bw" and sends each branch to a static helper,
 * with default counts filled in where optional arguments are left out. The helpers read and write
 * shared global settings on Arena, TickSpeed and CombatSettings, and act on the BotManager and
 * GameManager singletons. Each reply is built as text for the caller, and the helper returns an
 * int as the Brigadier command result, usually 1 or 0 or a count of bots, lines or path nodes. Map
 * changes are only recorded here, and the message says they take effect on the next /bw play,
 * while match, bot and log commands act at once.
 */
package com.callanix.command;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.brain.Personality;
import com.callanix.bot.motor.Navigator;
import com.callanix.combat.CombatSettings;
import com.callanix.diag.MatchLog;
import com.callanix.diag.TickProfile;
import com.callanix.game.Arena;
import com.callanix.game.BedWarsGame;
import com.callanix.game.GameManager;
import com.callanix.game.Team;
import com.callanix.game.TeamCoordinator;
import com.callanix.game.TickSpeed;
import com.callanix.map.Schematic;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Operator commands for the whole system.
 *
 * <pre>
 * /bw speed                      - show the current tick interval
 * /bw speed <multiplier>         - simulate at a multiplier of real time (50 = 50x)
 * /bw map                        - show which map is used
 * /bw map <file>                 - use maps/&lt;file&gt;.schem  (or "off")
 * /bw map edit [teams]           - build the map for editing only (nobody plays)
 * /bw map list                   - list the files in the maps folder
 * /bw map save &lt;name&gt; [&lt;centre&gt; &lt;radius&gt;] - save an area to maps/&lt;name&gt;.schem
 * /bw give &lt;blocks&gt;              - give every bot that much wool
 * /bw push &lt;strength&gt;            - knock back every bot
 * /bw combat 1.8|1.9             - switch combat behaviour for bots and players
 * /bw path &lt;from&gt; &lt;to&gt;         - find a path between two cells and report how
 * /bw log                        - flush the match log and show where it is
 * /bw stats                      - tick health and bot scores
 * /bw geometry                   - show the result of the last map check
 * /bw spawn &lt;name&gt; [skill] [personality]
 * /bw lobby &lt;count&gt;              - bots with a random skill mix
 * /bw goto &lt;x y z&gt;
 * /bw come
 * /bw play [teams] [perTeam]     - seat YOU in a match as a player
 * /bw game start [teams] [perTeam]
 * /bw game stop
 * /bw game status
 * /bw tparena
 * /bw debug
 * /bw list
 * /bw clear
 * </pre>
 */
public final class BotCommands {

    /**
     * Never instantiated; everything the class offers is the static register method and the
     * private helpers it calls.
     */
    private BotCommands() {}

    /**
     * Call once with the server's dispatcher; every subcommand hangs off the single literal
     * registered here, so adding a command means adding another then(...) branch inside this call.
     */
    public static void register(CommandDispatcher<class_2168> d) {
        // The requires predicate sits on the root literal, so the same check guards every
        // subcommand below it, and a source that fails it cannot run any of them.
        d.register(class_2170.method_9247("bw")
                .requires(src -> src.method_9259(2))

                // --- Maps: choose, edit, save and list arena files ---
                .then(class_2170.method_9247("map")
                        // No args: what map is in use. With args: switch map.
                        .executes(ctx -> {
                            // Copying the static into a final local gives the reply lambda one
                            // fixed value; null means no file is chosen and the generated islands
                            // are used, and the scale is printed to two decimals, so 1.5 shows as
                            // "1.50x".
                            final String name = Arena.mapFile;
                            ctx.getSource().method_9226(
                                    () -> class_2561.method_43470(name == null
                                            ? "map: generated islands"
                                            : "map: " + name + String.format(" (%.2fx scale)", Arena.scale)),
                                    false);
                            // Reporting the current map changes nothing and always succeeds.
                            return 1;
                        })
                        // Build the chosen map for editing: no bots, no teams,
                        // just the map standing still to walk around in.
                        .then(class_2170.method_9247("edit")
                                .executes(ctx -> mapEdit(ctx.getSource(), 4))
                                .then(class_2170.method_9244("teams", IntegerArgumentType.integer(2, 8))
                                        .executes(ctx -> mapEdit(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "teams")))))
                        // Save the arena as /bw map <name>
                        .then(class_2170.method_9247("save")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        // An explicit centre and radius, so it also works from the console.
                                        .then(class_2170.method_9244("centre", class_2262.method_9698())
                                                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(16, 512))
                                                        .executes(ctx -> saveArea(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "name"),
                                                                class_2262.method_9696(ctx, "centre"),
                                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                                        .executes(ctx -> {
                                            // This branch runs when only a name is given, so the
                                            // area comes from the arena anchor and clearExtent
                                            // instead of an explicit centre and radius.
                                            String name = StringArgumentType.getString(ctx, "name");
                                            // The extension is added only when missing, so
                                            // "castle" and "castle.schem" both write
                                            // maps/castle.schem.
                                            String file = name.endsWith(".schem") ? name : name + ".schem";
                                            class_2338 centre = Arena.anchor(ctx.getSource().method_9225());
                                            // Capture the build itself, not the sky above it.
                                            int extent = Arena.clearExtent();
                                            // The box is square around the anchor and taller than
                                            // it is deep: with an extent of 40 and the anchor at
                                            // y=64 it runs from (x-40, 16, z-40) to (x+40, 224,
                                            // z+40).
                                            class_2338 from = centre.method_10069(-extent, -48, -extent);
                                            class_2338 to = centre.method_10069(extent, 160, extent);
                                            try {
                                                // Schematic.save returns a short report string that
                                                // goes into the success message; any exception it
                                                // throws becomes an error reply and a result of 0.
                                                String report = Schematic.save(
                                                        ctx.getSource().method_9225(), from, to, new File("maps", file));
                                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                        "saved maps/" + file + " (" + report + ") - use it with /bw map " + name), true);
                                            } catch (Exception e) {
                                                ctx.getSource().method_9213(class_2561.method_43470("could not save: " + e.getMessage()));
                                                return 0;
                                            }
                                            return 1;
                                        })))
                        .then(class_2170.method_9247("list").executes(ctx -> {
                            // The bundled map is always named first, even if the maps folder is
                            // missing or empty.
                            StringBuilder sb = new StringBuilder("maps: ginko (bundled)");
                            File dir = new File("maps");
                            // listFiles returns null when the folder does not exist or cannot be
                            // read, which the next line guards against; the order of the files it
                            // returns is not sorted.
                            File[] found = dir.listFiles((dirFile, n) -> n.endsWith(".schem"));
                            // replace strips every ".schem" in a name, not only the one at the
                            // end.
                            if (found != null) for (File f : found) sb.append(", ").append(f.getName().replace(".schem", ""));
                            ctx.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
                            return 1;
                        }))
                        .then(class_2170.method_9244("file", StringArgumentType.word())
                                .executes(ctx -> {
                                    // "off", in any letter case, clears the chosen file and resets
                                    // the scale, so the generated islands are used again.
                                    String name = StringArgumentType.getString(ctx, "file");
                                    if (name.equalsIgnoreCase("off")) {
                                        Arena.mapFile = null;
                                        Arena.scale = 1.0;
                                        ctx.getSource().method_9226(
                                                () -> class_2561.method_43470("map: back to generated islands"), true);
                                        return 1;
                                    }
                                    // The name is normalised the same way as in save, so the names
                                    // printed by list can be passed straight back.
                                    String file = name.endsWith(".schem") ? name : name + ".schem";

                                    File onDisk = new File("maps", file);
                                    // A map counts as present if it is either a file under maps/
                                    // on disk or a resource under maps/ on the class path, which
                                    // is how a bundled map can be chosen without a file on disk.
                                    boolean bundled = Arena.class.getClassLoader()
                                            .getResource("maps/" + file) != null;
                                    if (!onDisk.isFile() && !bundled) {
                                        ctx.getSource().method_9213(class_2561.method_43470("no such map: maps/" + file));
                                        return 0;
                                    }
                                    // Only the file name is stored here; nothing is built until
                                    // the next match starts, and Arena.scale is left as it was.
                                    Arena.mapFile = file;
                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                            "map set to " + file + " - starts on the next /bw play"), true);
                                    return 1;
                                })))

                // --- Simulation speed ---
                .then(class_2170.method_9247("speed")
                        .executes(ctx -> {
                            // The multiplier shown is 50 divided by the interval, so 50 ms shows
                            // as 1.0x and 10 ms as 5.0x.
                            int ms = TickSpeed.millisPerTick;
                            ctx.getSource().method_9226(() -> class_2561.method_43470(
                                            String.format("tick interval %dms (%.1fx real time)", ms, 50.0 / ms)),
                                    false);
                            return 1;
                        })
                        .then(class_2170.method_9244("multiplier", IntegerArgumentType.integer(1, 50))
                                .executes(ctx -> {
                                    int mult = IntegerArgumentType.getInteger(ctx, "multiplier");
                                    // Integer division rounds the interval down, so the reported
                                    // multiplier can differ from the one asked for: 3 gives 16 ms
                                    // and reports ~3x, while 30 gives 1 ms and reports ~50x.
                                    int ms = Math.max(1, 50 / mult);
                                    // This is a plain static field write, so it is shared by
                                    // everything that reads TickSpeed and applies immediately.
                                    TickSpeed.millisPerTick = ms;
                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                    String.format("tick interval now %dms (~%dx real time)", ms, 50 / ms)),
                                            true);
                                    return 1;
                                })))

                .then(class_2170.method_9247("spawn")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> spawnOne(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"), 0.5, Personality.BALANCED))
                                .then(class_2170.method_9244("skill", DoubleArgumentType.doubleArg(0.0, 1.0))
                                        .executes(ctx -> spawnOne(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                DoubleArgumentType.getDouble(ctx, "skill"), Personality.BALANCED))
                                        .then(class_2170.method_9244("personality", StringArgumentType.word())
                                                .executes(ctx -> spawnOne(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        DoubleArgumentType.getDouble(ctx, "skill"),
                                                        parsePersonality(StringArgumentType.getString(ctx, "personality"))))))))

                .then(class_2170.method_9247("lobby")
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 15))
                                .executes(ctx -> spawnLobby(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "count")))))

                .then(class_2170.method_9247("goto")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(ctx -> sendAllTo(ctx.getSource(),
                                        class_2262.method_9696(ctx, "pos")))))

                .then(class_2170.method_9247("come")
                        .executes(ctx -> sendAllTo(ctx.getSource(),
                                class_2338.method_49638(ctx.getSource().method_9222()))))

                // --- A match you play in yourself ---
                .then(class_2170.method_9247("play")
                        .executes(ctx -> play(ctx.getSource(), 4, 4))
                        .then(class_2170.method_9244("teams", IntegerArgumentType.integer(2, 8))
                                .executes(ctx -> play(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "teams"), 4))
                                .then(class_2170.method_9244("perTeam", IntegerArgumentType.integer(1, 4))
                                        .executes(ctx -> play(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "teams"),
                                                IntegerArgumentType.getInteger(ctx, "perTeam"))))))

                .then(class_2170.method_9247("game")
                        .then(class_2170.method_9247("start")
                                // A player who runs it is seated; from the console it is spectated.
                                .executes(ctx -> startGame(ctx.getSource(), 4, 4))
                                .then(class_2170.method_9244("teams", IntegerArgumentType.integer(2, 8))
                                        .executes(ctx -> startGame(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "teams"), 4))
                                        .then(class_2170.method_9244("perTeam", IntegerArgumentType.integer(1, 4))
                                                .executes(ctx -> startGame(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "teams"),
                                                        IntegerArgumentType.getInteger(ctx, "perTeam"))))))
                        .then(class_2170.method_9247("stop").executes(ctx -> stopGame(ctx.getSource())))
                        .then(class_2170.method_9247("status").executes(ctx -> gameStatus(ctx.getSource()))))

                // --- Hands every bot wool to build with ---
                .then(class_2170.method_9247("give")
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 512))
                                .executes(ctx -> giveBlocks(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "count")))))

                .then(class_2170.method_9247("tparena")
                        .executes(ctx -> tpArena(ctx.getSource())))

                // --- Combat tests: isolate knockback without AI getting in the way ---
                // Shoves every bot at the given strength.
                .then(class_2170.method_9247("push")
                        .then(class_2170.method_9244("strength", DoubleArgumentType.doubleArg(0.1, 3.0))
                                .executes(ctx -> push(ctx.getSource(),
                                        DoubleArgumentType.getDouble(ctx, "strength")))))

                // --- Which PvP feel to fight with, so we can compare them ---
                // 1.8: no attack cooldown. 1.9+: attack cooldown.
                .then(class_2170.method_9247("combat")
                        .then(class_2170.method_9247("1.8")
                                .executes(ctx -> setCombat(ctx.getSource(), CombatSettings.Mode.LEGACY_1_8)))
                        .then(class_2170.method_9247("1.9")
                                .executes(ctx -> setCombat(ctx.getSource(), CombatSettings.Mode.MODERN_1_9))))

                // --- Where the match went: event recording for diagnosis ---
                .then(class_2170.method_9247("log")
                        .executes(ctx -> logInfo(ctx.getSource())))

                .then(class_2170.method_9247("stats")
                        .executes(ctx -> stats(ctx.getSource())))

                .then(class_2170.method_9247("geometry")
                        .executes(ctx -> geometry(ctx.getSource())))

                // --- Hand the navigator two cells, read back the path ---
                .then(class_2170.method_9247("path")
                        .then(class_2170.method_9244("from", class_2262.method_9698())
                                .then(class_2170.method_9244("to", class_2262.method_9698())
                                        .executes(ctx -> pathProbe(ctx.getSource(),
                                                class_2262.method_9696(ctx, "from"),
                                                class_2262.method_9696(ctx, "to"))))))

                .then(class_2170.method_9247("debug")
                        .executes(ctx -> debug(ctx.getSource())))

                .then(class_2170.method_9247("list")
                        .executes(ctx -> list(ctx.getSource())))

                .then(class_2170.method_9247("clear")
                        .executes(ctx -> clear(ctx.getSource())))
        );
    }

    /** Saves the area within {@code radius} of a position to maps/&lt;name&gt;.schem. */
    private static int saveArea(class_2168 src, String name, class_2338 centre, int radius) {
        String file = name.endsWith(".schem") ? name : name + ".schem";
        int minY = Math.max(src.method_9225().method_31607(), centre.method_10264() - 64);
        int maxY = Math.min(src.method_9225().method_31600() - 1, centre.method_10264() + 128);
        class_2338 from = new class_2338(centre.method_10263() - radius, minY, centre.method_10260() - radius);
        class_2338 to = new class_2338(centre.method_10263() + radius, maxY, centre.method_10260() + radius);
        try {
            String report = Schematic.save(src.method_9225(), from, to, new File("maps", file));
            src.method_9226(() -> class_2561.method_43470("saved maps/" + file + " (" + report + ") around "
                    + centre.method_23854() + " r=" + radius + " - use it with /bw map " + name), true);
            return 1;
        } catch (Exception e) {
            src.method_9213(class_2561.method_43470("could not save: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Matches either the enum constant name or its display name, ignoring case, and the first
     * match in declaration order wins; an unknown word silently falls back to BALANCED instead of
     * failing the command.
     */
    private static Personality parsePersonality(String raw) {
        for (Personality p : Personality.values()) {
            if (p.name().equalsIgnoreCase(raw) || p.displayName.equalsIgnoreCase(raw)) return p;
        }
        return Personality.BALANCED;
    }

    private static int spawnOne(class_2168 src, String name, double skill, Personality personality) {
        // The bot is spawned at the caller's exact position, not a block-centred one; with no
        // skill argument it gets 0.5 and with no personality it gets BALANCED.
        class_243 at = src.method_9222();
        Bot bot = BotManager.get().spawn(src.method_9211(), src.method_9225(), name,
                at.field_1352, at.field_1351, at.field_1350, skill, personality);
        // The tier name is read back from the spawned bot, so the message shows the tier the
        // manager derived from the skill value.
        src.method_9226(() -> class_2561.method_43470("Spawned " + name + " [" + bot.skill.tierName() + ", "
                + personality.displayName + "]"), false);
        return 1;
    }

    /** Spawns {@code count} bots with a random skill mix. */
    private static int spawnLobby(class_2168 src, int count) {
        // Skills for the whole lobby are rolled in one call before any bot is spawned, and the
        // loop reads one entry per bot, so the list must hold at least count values.
        class_243 at = src.method_9222();
        BotManager mgr = BotManager.get();
        List<Double> skills = mgr.rollLobbySkills(count);
        for (int i = 0; i < count; i++) {
            // Fan them out in a circle so they do not spawn inside one another.
            double angle = 2.0 * Math.PI * i / count;
            double x = at.field_1352 + Math.cos(angle) * 4.0;
            double z = at.field_1350 + Math.sin(angle) * 4.0;
            // Names are Bot_1 up to Bot_count, so a second lobby uses the same names again; every
            // bot gets its own randomly rolled personality.
            mgr.spawn(src.method_9211(), src.method_9225(), "Bot_" + (i + 1), x, at.field_1351, z,
                    skills.get(i), mgr.rollPersonality());
        }
        src.method_9226(() -> class_2561.method_43470("Spawned a mixed-skill lobby of " + count + "."), false);
        // The command result is the number of bots asked for, not a count read back from the
        // manager.
        return count;
    }

    private static int sendAllTo(class_2168 src, class_2338 pos) {
        BotManager mgr = BotManager.get();
        // Every bot gets the same goal cell; with no bots the loop does nothing, and the reply and
        // the result are both 0.
        for (Bot b : mgr.all()) b.setRoamGoal(pos);
        src.method_9226(() -> class_2561.method_43470("Sent " + mgr.count() + " bot(s) to " + pos.method_23854()), false);
        return mgr.count();
    }

    /** Builds the chosen map and leaves it standing, for editing. */
    private static int mapEdit(class_2168 src, int teams) {
        // The map is built at the same anchor that play and game start use, so edits line up with
        // where a match will later be built.
        class_2338 centre = Arena.anchor(src.method_9225());
        GameManager.get().buildForEditing(src.method_9211(), src.method_9225(), centre, teams);

        // Put the player up in it, in creative mode.
        if (src.method_9228() instanceof class_3222 player) {
            // Only an entity source of type class_3222 is moved; run from the console, the map is
            // still built but nobody is placed in it.
            player.method_7336(class_1934.field_9220);
            // The +0.5 offsets put the player in the middle of the centre cell and 2 blocks above
            // it, and the player's own method_36454 and method_36455 values are passed back
            // unchanged.
            player.method_14251(src.method_9225(), centre.method_10263() + 0.5, centre.method_10264() + 2.0,
                    centre.method_10260() + 0.5, player.method_36454(), player.method_36455());
        }

        // The name mirrors the map query at the top of the tree: null means the generated arena.
        String name = Arena.mapFile == null ? "the generated arena" : Arena.mapFile;
        src.method_9226(() -> class_2561.method_43470("§aEditing " + name + " - no bots, no match. "
                + "Change what you like, then §f/bw map save <name>"), true);
        return 1;
    }

    /** Starts a match and seats the commanding player in it. */
    private static int play(class_2168 src, int teams, int perTeam) throws CommandSyntaxException {
        // method_9207 can throw CommandSyntaxException; it is declared on this method and turned
        // into a message by startGame, while /bw play lets Brigadier report it.
        class_3222 player = src.method_9207();
        class_2338 centre = Arena.anchor(src.method_9225());
        BedWarsGame g = GameManager.get().startWithPlayer(
                src.method_9211(), src.method_9225(), centre, teams, perTeam, player);
        // A null game means the start was refused; the message points to /bw geometry, which
        // prints the lines kept by lastMapCheck.
        if (g == null) {
            src.method_9213(class_2561.method_43470("Map check failed - see /bw geometry."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470(
                "§aYou are IN the match as a player. Kit given, respawn set to your base."), false);
        return 1;
    }

    private static int startGame(class_2168 src, int teams, int perTeam) {
        // Join as a player whenever a player issues it.
        if (src.method_9228() instanceof class_3222) {
            try {
                return play(src, teams, perTeam);
            } catch (CommandSyntaxException e) {
                src.method_9213(class_2561.method_43470("Could not seat you: " + e.getMessage()));
                return 0;
            }
        }
        // From the console there is nobody to seat, so this is a spectator run.
        return startSpectatedGame(src, teams, perTeam);
    }

    private static int startSpectatedGame(class_2168 src, int teams, int perTeam) {
        // Same anchor and same null check as play, but no player is passed, so every seat goes to
        // whatever start fills it with.
        class_2338 centre = Arena.anchor(src.method_9225());
        BedWarsGame g = GameManager.get().start(src.method_9211(), src.method_9225(), centre, teams, perTeam);
        if (g == null) {
            src.method_9213(class_2561.method_43470("Map check failed - see /bw geometry."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("Arena built at " + centre.method_23854()
                + ". Use /bw tparena to spectate."), false);
        return 1;
    }

    /** Find a path between two cells and say how it goes, along with what the
     *  navigator thinks of each end. */
    private static int pathProbe(class_2168 src, class_2338 from, class_2338 to) {
        class_3218 level = src.method_9225();
        // A fresh navigator on each call, so nothing learned by the bots' own navigators is reused
        // or changed by the probe.
        Navigator nav = new Navigator(level);
        // Reset the navigator's per-tick state before probing.
        Navigator.beginServerTick();
        // Bridging is always allowed in the probe, so a path may cross gaps that need blocks
        // placed.
        nav.setAllowBridging(true);
        GameManager gm = GameManager.get();
        // During a match the probe copies the match settings, with bridging cost scaled to 0.2 and
        // the centre avoided within TeamCoordinator's radius plus 8 blocks; with no match these
        // stay at whatever the navigator starts with.
        if (gm.isRunning()) {
            nav.setBridgeCostScale(0.2);
            nav.setAvoidCentre(true, gm.game().arena.centre,
                    TeamCoordinator.centreRadius() + 8.0);
        }

        StringBuilder sb = new StringBuilder();
        // One report line per end, in the order from then to, naming the blocks at, above and
        // below the cell and then the navigator's own floor, passable, standable and
        // goal-resolving verdicts.
        for (class_2338 p : new class_2338[]{from, to}) {
            sb.append(p.method_23854()).append(": block=")
                    .append(level.method_8320(p).method_26204().method_9518().getString())
                    .append(" above=").append(level.method_8320(p.method_10084()).method_26204().method_9518().getString())
                    .append(" below=").append(level.method_8320(p.method_10074()).method_26204().method_9518().getString())
                    .append(" floor=").append(Navigator.isFloor(level, p.method_10074()))
                    .append(" passable=").append(nav.isPassableColumn(p))
                    .append(" standable=").append(nav.isStandable(p))
                    .append(" resolves=").append(nav.resolveGoal(p) == null ? "null" : nav.resolveGoal(p).method_23854())
                    .append('\n');
        }
        // The timer starts after the endpoint checks, so the reported milliseconds cover only
        // findPath.
        long t0 = System.nanoTime();
        List<class_2338> path = nav.findPath(from, to);
        sb.append(String.format("path: %d nodes in %.2f ms", path.size(), (System.nanoTime() - t0) / 1_000_000.0));
        // An empty list means no path was found; first and last are printed only when there is at
        // least one node.
        if (!path.isEmpty()) {
            sb.append(" first=").append(path.get(0).method_23854())
                    .append(" last=").append(path.get(path.size() - 1).method_23854());
        }
        // Splitting on newlines sends each part as its own chat line; the path summary has no
        // trailing newline, so it becomes the last line.
        for (String line : sb.toString().split("\n")) {
            src.method_9226(() -> class_2561.method_43470(line), false);
        }
        // The result is the node count, so 0 signals that no path was found.
        return path.size();
    }

    private static int setCombat(class_2168 src, CombatSettings.Mode mode) {
        // The global mode is switched first; the two loops then push it onto bots and players that
        // already exist.
        CombatSettings.setMode(mode);
        for (Bot b : BotManager.get().all()) CombatSettings.apply(b.entity);
        // Players are taken from the server's method_3760().method_14571() list, so players who
        // are not bots are changed too, as the help text says.
        for (class_3222 p : src.method_9211().method_3760().method_14571()) {
            CombatSettings.apply(p);
        }
        // Only LEGACY_1_8 gets the 1.8 label; any other mode is reported as 1.9+.
        String label = mode == CombatSettings.Mode.LEGACY_1_8
                ? "1.8 (no attack cooldown)" : "1.9+ (attack cooldown)";
        src.method_9226(() -> class_2561.method_43470("§aCombat mode: §f" + label), false);
        return 1;
    }

    private static int logInfo(class_2168 src) {
        // No flush happens when nothing is being recorded, and the result is 0.
        if (!MatchLog.isRecording()) {
            src.method_9226(() -> class_2561.method_43470("Not recording. A log starts automatically with each match."), false);
            return 0;
        }
        // Flushing before the path is read means the file on disk holds every event logged so far
        // when the caller goes to fetch it.
        MatchLog.get().flush();
        String path = MatchLog.get().file().toAbsolutePath().toString();
        src.method_9226(() -> class_2561.method_43470("§aMatch log: §f" + path), false);
        src.method_9226(() -> class_2561.method_43470("§7Flushed. Send this file for diagnosis."), false);
        return 1;
    }

    private static int geometry(class_2168 src) {
        List<String> lines = GameManager.get().lastMapCheck();
        // An empty list means no match has been started since the server came up, so there is
        // nothing to show.
        if (lines.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("No map check yet - start a match first."), false);
            return 0;
        }
        for (String line : lines) src.method_9226(() -> class_2561.method_43470(line), false);
        // One chat line per entry of the last check, and the result is how many there were.
        return lines.size();
    }

    private static int stopGame(class_2168 src) {
        // Runs whether or not a match is running, and the reply and the result of 1 are the same
        // either way.
        GameManager.get().stop(src.method_9211());
        src.method_9226(() -> class_2561.method_43470("Match stopped and bots removed."), false);
        return 1;
    }

    private static int gameStatus(class_2168 src) {
        GameManager gm = GameManager.get();
        // Everything below reads gm.game(), so it is only reached while a match is running.
        if (!gm.isRunning()) {
            src.method_9226(() -> class_2561.method_43470("No match running."), false);
            return 0;
        }
        BedWarsGame g = gm.game();
        // %.0f rounds the elapsed seconds to a whole number, so 12.6 shows as 13s.
        src.method_9226(() -> class_2561.method_43470(String.format(
                "Match running, %.0fs elapsed", g.elapsedSeconds())), false);
        for (Team t : g.arena.teams) {
            // Each team line starts with its chat colour code, then shows whether the bed stands
            // and how many members there are, followed by their names joined with commas.
            String line = String.format("%s%s: bed=%s alive=%d %s",
                    t.chatColour(), t.name,
                    t.bedAlive ? "YES" : "BROKEN",
                    t.members().size(), String.join(",", t.members()));
            src.method_9226(() -> class_2561.method_43470(line), false);
        }
        return 1;
    }

    private static int tpArena(class_2168 src) throws CommandSyntaxException {
        // Puts the player just above the arena centre.
        GameManager gm = GameManager.get();
        // The match check comes before method_9207, so a console call with no match gets the "No
        // match running." message instead of the exception.
        if (!gm.isRunning()) {
            src.method_9213(class_2561.method_43470("No match running."));
            return 0;
        }
        class_2338 c = gm.game().arena.centre;
        // The +0.5 offsets put the player over the middle of the centre cell, 6 blocks above it.
        src.method_9207().method_5859(c.method_10263() + 0.5, c.method_10264() + 6.0, c.method_10260() + 0.5);
        return 1;
    }

    /** Counts one item across every slot of the bot's inventory. */
    private static int countOf(Bot bot, class_1792 item) {
        // Adds up the stack sizes of every slot holding the item, so 3 stacks of 10 give 30; no
        // matching slot gives 0.
        int total = 0;
        class_1661 inv = bot.entity.method_31548();
        // Every slot method_5439 reports is scanned, not only the hotbar.
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_7909() == item) total += inv.method_5438(i).method_7947();
        }
        return total;
    }

    /** Gives every bot {@code count} wool. */
    private static int giveBlocks(class_2168 src, int count) {
        BotManager mgr = BotManager.get();
        // The wool goes through each bot's placer rather than into the inventory directly; with no
        // bots the loop does nothing, and the result is 0.
        for (Bot b : mgr.all()) {
            // Wool only.
            b.placer().giveBlocks(class_1802.field_19044, count);
        }
        src.method_9226(() -> class_2561.method_43470("Gave " + count + " wool to " + mgr.count() + " bot(s)."), false);
        return mgr.count();
    }

    /** Hits every bot for one point of generic damage and knocks it back at the given strength. */
    private static int push(class_2168 src, double strength) {
        BotManager mgr = BotManager.get();
        for (Bot b : mgr.all()) {
            // Each bot takes 1 point of damage and a knockback at the given strength, with -1.0
            // and 0.0 passed as the other two knockback values; every bot gets the same three
            // calls in the same order.
            b.entity.method_5643(b.entity.method_48923().method_48830(), 1.0F);
            b.entity.method_6005(strength, -1.0, 0.0);
            // field_6037 is set to true straight after the knockback call, for every bot.
            b.entity.field_6037 = true;
        }
        src.method_9226(() -> class_2561.method_43470("Pushed " + mgr.count() + " bot(s)."), false);
        // The result is the bot count, which may be 0.
        return mgr.count();
    }

    private static int list(class_2168 src) {
        BotManager mgr = BotManager.get();
        // With no bots there is one message and a result of 0, so the loop below only runs when
        // there is something to list.
        if (mgr.count() == 0) {
            src.method_9226(() -> class_2561.method_43470("No bots active."), false);
            return 0;
        }
        for (Bot b : mgr.all()) {
            // One line per bot: name, skill tier, raw skill to two decimals, and personality
            // display name.
            String line = String.format("%s - %s (%.2f) - %s",
                    b.entity.method_5477().getString(), b.skill.tierName(), b.skill.skill, b.personality.displayName);
            src.method_9226(() -> class_2561.method_43470(line), false);
        }
        return mgr.count();
    }

    private static int clear(class_2168 src) {
        // The count is read before removal, since after removeAll it would always be 0.
        int n = BotManager.get().count();
        BotManager.get().removeAll(src.method_9211());
        src.method_9226(() -> class_2561.method_43470("Removed " + n + " bot(s)."), false);
        return n;
    }

    /**
     * Says what is actually behind the movement the AI decides on.
     *
     * One line per bot: movement input next to position, velocity, ground state,
     * navigation, target, resources and plan, so input and result can be compared.
     */
    private static int debug(class_2168 src) {
        BotManager mgr = BotManager.get();
        // Every bot gets one line even when no match is running; only the plan fields depend on
        // the match.
        for (Bot b : mgr.all()) {

            // zza and xxa are the entity's field_6250 and field_6212 values, ground is
            // method_24828, and vel is the method_1033 value of method_18798 to three decimals;
            // path is shown as index/length from the bot's movement.
            String line = String.format(
                    "#%s pos=%.2f,%.2f,%.2f zza=%.2f xxa=%.2f ground=%s goal=%s path=%d/%d target=%s vel=%.3f blocks=%d bridging=%s iron=%d gold=%d kb=%s plan=%s/%s",
                    b.entity.method_5477().getString(),
                    b.entity.method_23317(), b.entity.method_23318(), b.entity.method_23321(),
                    b.entity.field_6250, b.entity.field_6212,
                    b.entity.method_24828(),
                    b.movement().goal() == null ? "none" : b.movement().goal().method_23854(),
                    b.movement().pathIndex(), b.movement().pathLength(),
                    b.currentTarget() == null ? "none" : b.currentTarget().method_5477().getString(),
                    b.entity.method_18798().method_1033(),
                    b.placer().countBlocks(),
                    b.movement().isBridging(),
                    countOf(b, class_1802.field_8620),
                    countOf(b, class_1802.field_8695),
                    b.isBeingKnockedBack(),
                    GameManager.get().isRunning() ? GameManager.get().game().strategyOf(b.entity.method_5477().getString()) : "-",
                    GameManager.get().isRunning() ? GameManager.get().game().goalKindOf(b.entity.method_5477().getString()) : "-"
            );
            src.method_9226(() -> class_2561.method_43470(line), false);
        }
        return mgr.count();
    }

    /** Tick health, whole-run timings from {@link TickProfile} and each bot's match record. */
    private static int stats(class_2168 src) {
        GameManager gm = GameManager.get();
        if (!gm.isRunning()) {
            src.method_9213(class_2561.method_43470("No match running."));
            return 0;
        }

        // Tick health from the server's own recorded tick lengths (nanoseconds).
        long[] raw = src.method_9211().field_4573;
        long[] ms = new long[raw.length];
        int samples = 0;
        for (long t : raw) {
            if (t > 0) ms[samples++] = t;
        }
        if (samples == 0) {
            src.method_9226(() -> class_2561.method_43470("tick: no samples yet"), false);
        } else {
            // The sort runs on a copy holding only the filled entries, so the empty tail of ms
            // never counts as a zero-length tick.
            long[] sorted = Arrays.copyOf(ms, samples);
            Arrays.sort(sorted);
            // Values are in nanoseconds and are divided by a million to get milliseconds; with 100
            // samples the median is sorted[50], the p95 is sorted[95] and the worst is sorted[99].
            double median = sorted[samples / 2] / 1_000_000.0;
            // The min keeps the index in range for small counts: with 10 samples, 10 times 0.95
            // truncates to 9, which is also the last index.
            double p95 = sorted[Math.min(samples - 1, (int) (samples * 0.95))] / 1_000_000.0;
            double worst = sorted[samples - 1] / 1_000_000.0;
            int overBudget = 0;
            // A tick counts as over budget when it took longer than 50 ms, the same 50 the reply
            // prints as the budget.
            for (int i = 0; i < samples; i++) if (sorted[i] > 50_000_000L) overBudget++;
            // Classify by the 95th percentile tick time.
            String health = p95 < 25 ? "healthy" : p95 < 50 ? "loaded" : "STUTTERING";
            // Copied into final locals because the reply lambda cannot capture variables that are
            // changed after they are set.
            int ob = overBudget;
            int shown = samples;
            src.method_9226(() -> class_2561.method_43470(String.format(
                    "tick median %.1f  p95 %.1f  worst %.1f ms (of 50) - %s | %d/%d ticks over budget | %d bots",
                    median, p95, worst, health, ob, shown, BotManager.get().all().size())), false);
        }

        // Whole-run timings.
        src.method_9226(() -> class_2561.method_43470(TickProfile.summary()), false);

        // Each bot's record for this match.
        src.method_9226(() -> class_2561.method_43470("name        skill  personality  K  D  void  beds"), false);
        for (Bot b : BotManager.get().all()) {
            String n = b.entity.method_5477().getString();
            // Stats are looked up by the bot's name in the current game, so a bot's record follows
            // its name.
            BedWarsGame.Stats st = gm.game().statsFor(n);
            // The widths line the rows up under the header above: an 11-wide left-aligned name,
            // skill to two decimals, an 11-wide personality, then kills, deaths, void deaths and
            // beds broken right-aligned.
            String line = String.format("%-11s %.2f  %-11s %2d %2d  %3d  %3d",
                    n, b.skill.skill, b.personality.displayName,
                    st.kills, st.deaths, st.voidDeaths, st.bedsBroken);
            src.method_9226(() -> class_2561.method_43470(line), false);
        }
        return 1;
    }
}
