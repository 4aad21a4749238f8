package com.callanix.game;

import com.callanix.CallaNix;
import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Singleton owning the current match.
 */
public final class GameManager {
    /**
     * Eager single instance; every caller shares one match state through get().
     */
    private static final GameManager INSTANCE = new GameManager();

    public static GameManager get() {
        return INSTANCE;
    }

    /**
     * Keyed by team name; teams without an entry fall back to BALANCED in doctrineFor.
     */
    private final Map<String, TeamDoctrine> doctrines = new HashMap<>();
    /**
     * Stored and returned only; doctrineFor uses PLAYER_TEAM for the human's team, not this value.
     */
    private TeamDoctrine playerTeamDoctrine = TeamDoctrine.BALANCED;

    public void setDoctrine(String teamName, TeamDoctrine doctrine) {
        doctrines.put(teamName, doctrine);
    }

    public void setPlayerTeamDoctrine(TeamDoctrine doctrine) {
        this.playerTeamDoctrine = doctrine;
    }

    public TeamDoctrine playerTeamDoctrine() {
        return playerTeamDoctrine;
    }

    /**
     * The human's team always gets PLAYER_TEAM, whatever is stored in the doctrines map.
     */
    public TeamDoctrine doctrineFor(Team team, boolean isPlayerTeam) {
        if (isPlayerTeam) return TeamDoctrine.PLAYER_TEAM;
        return doctrines.getOrDefault(team.name, TeamDoctrine.BALANCED);
    }

    /**
     * Empty until the first start(); replaced by the validator report on every start, including
     * ones that abort.
     */
    private java.util.List<String> lastMapCheck = java.util.List.of();

    public java.util.List<String> lastMapCheck() {
        return lastMapCheck;
    }

    /**
     * Null when no match exists; tick() nulls it once the match finishes, which leaves the sidebar
     * and forced chunks in place until stop().
     */
    private BedWarsGame game;
    private MinecraftServer server;
    private Sidebar sidebar;
    /**
     * Where the last arena stood, so a restart can demolish it.
     */
    private class_2338 lastArenaCentre;
    /** Maps player/bot name -> team name. */
    private final Map<String, String> teamNameByPlayer = new HashMap<>();
    /**
     * Never reset, so sidebar refreshes keep a 20-tick cadence across matches rather than
     * restarting at zero.
     */
    private int sidebarTick;

    private GameManager() {
    }

    /** Records a block placed by a member of the given team in the running match. */
    public void notePlaced(class_2338 pos, String teamName) {
        if (game != null) game.notePlaced(pos, teamName);
    }

    public BedWarsGame game() {
        return game;
    }

    public boolean isRunning() {
        return game != null && !game.isFinished();
    }

    public String teamNameOf(String playerName) {
        return teamNameByPlayer.get(playerName);
    }

    public boolean sameTeam(String a, String b) {
        String ta = teamNameByPlayer.get(a);
        String tb = teamNameByPlayer.get(b);
        // Two names with no team are never on the same team, even though null equals null.
        return ta != null && ta.equals(tb);
    }

    /**
     * Builds a match with the human in team 0, which fields one bot fewer so the
     * human takes that slot; every other team keeps the full roster.
     */
    public BedWarsGame startWithPlayer(MinecraftServer server, class_3218 level, class_2338 centre, int teamCount,
            int perTeam, class_3222 player) {
        // Team 0 gets perTeam - 1 bots; with perTeam 4 that is 3 bots plus the human, the same as
        // the other teams' 4.
        BedWarsGame started = start(server, level, centre, teamCount, perTeam, perTeam - 1);
        if (started == null) return null;
        Team playerTeam = started.arena.teams.get(0);
        String name = player.method_5477().getString();
        // Registered after start() because start() clears teamNameByPlayer once the bots are
        // spawned.
        teamNameByPlayer.put(name, playerTeam.name);
        playerTeam.addMember(name);
        sidebar.applyTeamColours(started);
        started.registerHumanPlayer(name);
        placePlayerAtBase(player, playerTeam, level);
        started.broadcast("§7You are on " + playerTeam.chatColour() + playerTeam.name
                + "§7. Break every other bed to win.");
        started.broadcast("§7A shopkeeper stands on your island (emerald block). Right-click to open the shop, then click any item to buy it instantly.");
        started.broadcast("§7Currencies: §6Bronze §7(bricks, from your base), §fIron§7, and §eGold §7- gold only spawns at the middle.");
        return started;
    }

    /**
     * Start a new match with the arena built around {@code centre}.
     */
    public BedWarsGame start(MinecraftServer server, class_3218 level, class_2338 centre, int teamCount,
            int botsPerTeam) {
        // Equal rosters: team 0 fields as many bots as every other team.
        return start(server, level, centre, teamCount, botsPerTeam, botsPerTeam);
    }

    /**
     * {@code firstTeamBots} lets team 0 field fewer (a human takes one of its
     * slots) while every other team keeps the full roster - equal squads.
     */
    public BedWarsGame start(MinecraftServer server, class_3218 level, class_2338 centre, int teamCount,
            int botsPerTeam, int firstTeamBots) {
        // Stop any running match and sweep the arena area clean of ghost bots and
        // loose entities.
        stop(server);
        this.server = server;
        sweepArena(server, level, centre);
        // Demolish the previous arena if it stood somewhere else.
        if (lastArenaCentre != null && !lastArenaCentre.equals(centre)) {
            Arena.demolish(level, lastArenaCentre);
        }
        lastArenaCentre = centre;
        // A failing match log only logs a warning; the match still starts.
        try {
            java.nio.file.Path logFile = com.callanix.diag.MatchLog.start();
            com.callanix.CallaNix.LOGGER.info("Match log: {}", logFile.toAbsolutePath());
        } catch (java.io.IOException e) {
            com.callanix.CallaNix.LOGGER.warn("Could not open match log", e);
        }
        // Freeze the world at midday and stop the weather cycle for the match.
        level.method_29199(6000L);
        level.method_8450().method_20746(class_1928.field_19396)
                .method_20758(false, server);
        level.method_8450().method_20746(class_1928.field_19406)
                .method_20758(false, server);
        level.method_27910(6000, 0, false, false);
        Arena arena = new Arena(centre);
        Arena.setChunksForced(level, centre, true);
        arena.generate(level, teamCount);
        // Validate the generated map before any bot spawns; an unplayable map
        // aborts the match.
        com.callanix.map.MapValidator check =
                new com.callanix.map.MapValidator(level, arena).run(teamCount);
        lastMapCheck = check.report();
        for (String line : lastMapCheck) {
            com.callanix.CallaNix.LOGGER.info("[MAPCHECK] {}", line);
            if (com.callanix.diag.MatchLog.isRecording()) {
                com.callanix.diag.MatchLog.get().event("MAPCHECK", line);
            }
        }
        // stop() here releases the forced chunks and closes the match log that was just opened;
        // the arena itself stays built.
        if (!check.playable()) {
            com.callanix.CallaNix.LOGGER.error("[MAPCHECK] map is not playable - match not started");
            server.method_3760().method_43514(
                    class_2561.method_43470(
                            "§cMap check failed - see /bw geometry. Match not started."), false);
            stop(server);
            return null;
        }
        game = new BedWarsGame(server, level, arena);
        // Cleared after the new game exists and before any bot name is registered.
        teamNameByPlayer.clear();

        BotManager mgr = BotManager.get();
        // Skills and personalities for the whole roster are rolled in one call each.
        List<Double> skills = mgr.rollLobbySkills(teamCount * botsPerTeam);
        List<com.callanix.bot.brain.Personality> personalities =
                mgr.rollLobbyPersonalities(teamCount * botsPerTeam);
        int index = 0;
        for (Team team : arena.teams) {
            int count = (team == arena.teams.get(0)) ? firstTeamBots : botsPerTeam;
            java.util.List<Bot> teamBots = new java.util.ArrayList<>();
            // Up to two random slots on each team are elite and get a skill boost.
            java.util.Random lobby = new java.util.Random();
            java.util.Set<Integer> eliteSlots = new java.util.HashSet<>();
            int elite = lobby.nextInt(3);
            while (eliteSlots.size() < Math.min(elite, count)) eliteSlots.add(lobby.nextInt(count));
            for (int i = 0; i < count; i++) {
                String name = team.name + "_" + (i + 1);
                class_2338 spawn = team.spawnPos;
                var personality = personalities.get(index);
                // Rolled skill is scaled by 1.2, elites by a further 1.3, capped at 0.99.
                double skill = Math.min(0.99,
                        skills.get(index++) * 1.2 * (eliteSlots.contains(i) ? 1.3 : 1.0));
                // True only when team 0 was given fewer bots than the others, which is how the
                // human's presence is signalled.
                boolean humanOnTeam = firstTeamBots < botsPerTeam;
                if (humanOnTeam && team == arena.teams.get(0)) {
                    // Bots sharing a team with the human keep their skill unchanged.
                    skill = Math.min(0.99, skill * 1.0);
                }
                Bot bot = mgr.spawn(server, level, name,
                        spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, skill, personality);
                var arc = mgr.rollCampaign(personality);
                // The team's doctrine reshapes the rolled campaign before it is assigned.
                TeamDoctrine doctrine = doctrineFor(team, humanOnTeam && team == arena.teams.get(0));
                // Slot index and roster size let the doctrine vary the campaign across members.
                arc = doctrine.shape(arc, i, count);
                bot.assignCampaign(arc);
                game.assign(bot, team);
                teamNameByPlayer.put(name, team.name);
                // Equipment is given after assign() registers the bot with the team.
                game.equip(bot, team);
                teamBots.add(bot);
            }
            // Every team needs at least one bot on MID_LOCK; if none rolled it, the
            // last member takes it.
            boolean hasMidPlan = false;
            for (Bot bot : teamBots) {
                if (bot.campaign() != null && bot.campaign().type() == com.callanix.bot.brain.Campaign.Type.MID_LOCK) {
                    hasMidPlan = true;
                }
            }
            // An empty roster, possible on team 0 when perTeam is 1, is skipped instead of
            // indexing into an empty list.
            if (!hasMidPlan && !teamBots.isEmpty()) {
                teamBots.get(teamBots.size() - 1).assignCampaign(
                        com.callanix.bot.brain.Campaign.Type.MID_LOCK);
            }
        }
        // Runs after every team is populated and before the sidebar reads team membership.
        game.wipeAllBots();

        sidebar = new Sidebar(server);
        sidebar.install();
        sidebar.applyTeamColours(game);

        // Reports botsPerTeam; team 0 may actually field one fewer plus the human.
        game.broadcast("§6§lBED WARS §7- " + teamCount + " teams, " + botsPerTeam + " bots each.");
        for (Team team : arena.teams) {
            game.broadcast("  " + team.chatColour() + team.name + "§7: "
                    + String.join(", ", team.members()));
        }
        if (com.callanix.diag.MatchLog.isRecording()) {
            for (com.callanix.bot.Bot b : com.callanix.bot.BotManager.get().all()) {
                com.callanix.diag.MatchLog.get().event("BOTS",
                        String.format("%s skill=%.2f personality=%s",
                                b.entity.method_5477().getString(), b.skill.skill, b.personality));
            }
        }
        return game;
    }

    /**
     * Put the player at their team's spawn: player-built blocks on the spawn
     * column are cleared, then the player is teleported, set to survival with
     * the respawn point there, healed, fed and re-equipped.
     */
    public void placePlayerAtBase(class_3222 player, Team team, class_3218 level) {
        if (game != null) {
            // Only player-built blocks are cleared.
            for (int dy = 0; dy <= 2; dy++) {
                class_2338 c = team.spawnPos.method_10086(dy);
                // Air is skipped and arena blocks are kept; only blocks that isPlayerBuilt reports
                // are set to air, with flag 3 to update neighbours and clients.
                if (!level.method_8320(c).method_26215() && game.arena.isPlayerBuilt(level, c)) {
                    level.method_8652(c, class_2246.field_10124.method_9564(), 3);
                }
            }
        }
        // The player is teleported to safeSpawn's position, which need not be the raw spawnPos.
        class_2338 safe = Arena.safeSpawn(level, team.spawnPos);
        player.method_14251(level, safe.method_10263() + 0.5, safe.method_10264(), safe.method_10260() + 0.5, 0.0f, 0.0f);
        player.method_7336(class_1934.field_9215);
        player.method_26284(level.method_27983(), safe, 0.0f, true, false);
        com.callanix.combat.CombatSettings.apply(player);
        // 20 is full health and full food.
        player.method_6033(20.0f);
        player.method_7344().method_7580(20);
        equipPlayer(player, team);
    }

    /** Empties the player's inventory. */
    public void equipPlayer(class_3222 player, Team team) {
        class_1661 inv = player.method_31548();
        // Only clears the inventory; the team argument is not used.
        inv.method_5448();
    }

    /**
     * Respawn hook: bed intact -> back to the island; bed gone -> eliminated
     * (a final death) and left to spectate.
     */
    public void handlePlayerRespawn(class_3222 player) {
        if (game == null) return;
        String name = player.method_5477().getString();
        String teamName = teamNameByPlayer.get(name);
        if (teamName == null) return;
        for (Team team : game.arena.teams) {
            if (!team.name.equals(teamName)) continue;
            // Once the bed is gone the player is set to spectator and removed from both the name
            // map and the team roster, so later respawns return early.
            if (!team.bedAlive) {
                player.method_7336(class_1934.field_9219);
                game.broadcast(team.chatColour() + name + "§7 was eliminated - final kill.");
                teamNameByPlayer.remove(name);
                team.members().remove(name);
                return;
            }
            // Uses the player's current level, not the one the match was started in.
            placePlayerAtBase(player, team, player.method_51469());
            return;
        }
    }

    public List<class_3222> serverPlayers() {
        List<class_3222> out = new ArrayList<>();
        if (server == null) return out;
        // Only players with a team entry are returned; eliminated players drop out.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (teamNameByPlayer.containsKey(p.method_5477().getString())) out.add(p);
        }
        return out;
    }

    /**
     * Build a fully-styled arena for inspection WITHOUT starting a match: no
     * bots, no sidebar. Returns the built arena.
     */
    public Arena buildForEditing(MinecraftServer server, class_3218 level, class_2338 centre, int teamCount) {
        // Same world setup as start() but with no validation, match log, bots or sidebar;
        // lastArenaCentre is updated so the next start demolishes this build if it moves.
        stop(server);
        this.server = server;
        if (lastArenaCentre != null && !lastArenaCentre.equals(centre)) {
            Arena.demolish(level, lastArenaCentre);
        }
        lastArenaCentre = centre;
        level.method_29199(6000L);
        level.method_8450().method_20746(class_1928.field_19396).method_20758(false, server);
        level.method_8450().method_20746(class_1928.field_19406).method_20758(false, server);
        level.method_27910(6000, 0, false, false);
        Arena arena = new Arena(centre);
        Arena.setChunksForced(level, centre, true);
        arena.generate(level, teamCount);
        return arena;
    }

    /**
     * Removes all fake-player entities (bots + residue) and any leftover
     * arena-area item/entity clutter so a new match starts clean.
     */
    private void sweepArena(MinecraftServer server, class_3218 level, class_2338 centre) {
        // 1. Remove any fake players still registered.
        for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) {
            if (com.callanix.bot.FakePlayerFactory.isBotProfile(p)) {
                try {
                    server.method_3760().method_14611(p);
                } catch (Exception e) {
                    CallaNix.LOGGER.warn("Could not remove ghost {}", p.method_5477().getString(), e);
                }
                // The entity is discarded even if removing it from the player list threw.
                p.method_31472();
            }
        }
        // 2. Discard every non-player entity inside the arena extent.
        int extent = Arena.clearExtent();
        // The box spans the full build height so nothing above or below the arena survives.
        class_238 box = new class_238(
                centre.method_10263() - extent, level.method_31607(), centre.method_10260() - extent,
                centre.method_10263() + extent, level.method_31600(), centre.method_10260() + extent);
        for (class_1297 e : level.method_8333(
                (class_1297) null, box, x -> !(x instanceof class_3222))) {
            e.method_31472();
        }
    }

    public void stop(MinecraftServer server) {
        // Chunks are unforced in every level, since the level the arena stood in is not recorded.
        if (lastArenaCentre != null && server != null) {
            for (class_3218 lvl : server.method_3738()) {
                Arena.setChunksForced(lvl, lastArenaCentre, false);
            }
        }
        if (sidebar != null) {
            sidebar.remove();
            sidebar = null;
        }
        // Summarise runs before the bots are removed so their state is still available.
        if (com.callanix.diag.MatchLog.isRecording()) com.callanix.diag.MatchLog.get().summarise();
        com.callanix.bot.BotManager.get().removeAll(server);
        teamNameByPlayer.clear();
        game = null;
        com.callanix.diag.MatchLog.stop();
        // The arena is not demolished here; start() removes the previous one.
    }

    public void tick(MinecraftServer server) {
        if (game == null) return;
        game.tick();
        // Every 20th tick, once a second at the normal rate of 20 ticks per second.
        if (sidebar != null && ++sidebarTick % 20 == 0) {
            sidebar.update(game);
        }
        if (game.isFinished()) {
            // Dropping the game leaves sidebar and bots until the next stop() or start().
            game = null;
        }
    }
}
