/*
 * Plays whole Bed Wars matches from the console and by direct ticks. It then checks blocks,
 * entities, broadcasts, the match log and the stats. Most tests go through start, which boots a
 * server, turns off the schematic map so generated islands are built, and starts a match.
 * GameManager.get().game() then gives the running BedWarsGame. run returns only the lines one
 * command printed. After each test the match is stopped and bots are cleared, because both
 * managers are reached through static get() rather than through the server.
 */
package com.callanix.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_268;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A match run from the stand-in host's console: start, seat, generators, bed breaks, deaths, the clock. */
class MatchCommandsTest {
    /**
     * Set either by start or directly by the tests that boot without it.
     */
    private MinecraftServer server;

    /** Runs one console line and returns what it printed. */
    private List<String> run(String line) {
        // Records the size before the command, so only that command's output is returned. The copy
        // keeps the result fixed as later lines are printed.
        int from = server.printed.size();
        Main.handle(server, line);
        return new ArrayList<>(server.printed.subList(from, server.printed.size()));
    }

    private String at(class_2338 p) {
        // Formats a position as "x y z" for command arguments.
        return p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
    }

    private BedWarsGame start() throws Exception {
        return start("2 2");
    }

    private BedWarsGame start(String teamsAndSize) throws Exception {
        server = Main.boot();
        server.echo = false;
        run("bw map off");
        run("bw game start " + teamsAndSize);
        return GameManager.get().game();
    }

    private Bot bot(String name) {
        // Finds a bot by display name. orElseThrow fails the test when no bot has that name.
        return BotManager.get().all().stream().filter(b -> b.entity.method_5477().getString().equals(name))
                .findFirst().orElseThrow();
    }

    private List<class_1646> traders() {
        // A box from 2900 to 3100 on x and z and 0 to 40 on y, around the arena built at 3000, 16,
        // 3000.
        return server.overworld().method_18467(class_1646.class, new class_238(2900, 0, 2900, 3100, 40, 3100));
    }

    private boolean air(class_2338 p) {
        return server.overworld().method_8320(p).method_26215();
    }

    @AfterEach
    void stop() {
        // "bw clear" follows the stop so that bots spawned outside a match are also removed.
        run("bw game stop");
        run("bw clear");
    }

    @Test
    void consoleStartBuildsTheArenaSeatsBotsAndStops() throws Exception {
        server = Main.boot();
        server.echo = false;
        Arena.mapFile = "small2.schem";
        List<String> out = run("bw game start 2 2");
        assertTrue(out.contains("[broadcast]   §cRed§7: Red_1, Red_2"), out.toString());
        assertTrue(out.contains("[broadcast]   §9Blue§7: Blue_1, Blue_2"));
        assertEquals("Arena built at 3000, 16, 3000. Use /bw tparena to spectate.", out.get(out.size() - 1));
        assertNull(Arena.mapFile, "the absent map falls back to the generated islands");
        BedWarsGame game = GameManager.get().game();
        for (Team team : game.arena.teams) {
            assertTrue(server.overworld().method_8320(team.bedPos).method_26204() instanceof class_2244);
            // The box around shopPos is grown by one block, so the trader must stand within one
            // block of it.
            List<class_1646> trader = server.overworld().method_18467(class_1646.class,
                    new class_238(team.shopPos).method_1014(1));
            assertEquals(1, trader.size());
            assertEquals(team.chatColour() + team.name + " Shop", trader.get(0).method_5477().getString());
            assertFalse(trader.get(0).method_8264().isEmpty());
        }
        // 2 teams of 2 seats, all filled by bots.
        assertEquals(4, BotManager.get().count());
        assertEquals(GameManager.get().lastMapCheck(), run("bw geometry"));
        assertEquals(List.of("Match running, 0s elapsed", "§cRed: bed=YES alive=2 Red_1,Red_2",
                "§9Blue: bed=YES alive=2 Blue_1,Blue_2"), run("bw game status"));
        // Starting again without a stop rebuilds the arena. The count of 2, one per team, shows
        // the old traders do not remain.
        run("bw game start 2 2");
        assertEquals(2, traders().size(), "a rebuild replaces the traders");
        assertEquals(List.of("Match stopped and bots removed."), run("bw game stop"));
        assertEquals(0, BotManager.get().count());
        assertTrue(server.method_3760().method_14571().isEmpty());
        assertEquals(List.of("No match running."), run("bw game status"));
    }

    @Test
    void playerIsSeatedOnTeamZeroAtItsBase() throws Exception {
        server = Main.boot();
        server.echo = false;
        run("bw map off");
        class_3222 bob = Main.join(server, "Bob");
        // Bob takes a seat on the first team, after Red_1, so only 3 bots are spawned for the 4
        // seats.
        run("as Bob bw play 2 2");
        BedWarsGame game = GameManager.get().game();
        Team red = game.arena.teams.get(0);
        assertEquals(List.of("Red_1", "Bob"), red.members());
        assertEquals(List.of("Blue_1", "Blue_2"), game.arena.teams.get(1).members());
        assertEquals(3, BotManager.get().count());
        assertEquals(red.spawnPos, bob.method_24515());
        assertTrue(game.isHuman("Bob"));
        // Seated on the coloured scoreboard team with his team-mate.
        class_268 team = server.method_3845().teamOf("Bob");
        assertEquals(class_124.field_1061, team.color());
        assertEquals(List.of("Red_1", "Bob"), List.copyOf(team.players()));
        run("as Bob bw tparena");
        // tparena puts the player 6 blocks above the arena centre.
        assertEquals(game.arena.centre.method_10086(6), bob.method_24515());

        // Fallen past the void line while his bed stands: put back at base, not killed.
        run("tp Bob 3000.5 " + (game.arena.voidLevel() - 2) + " 3000.5");
        // Ten ticks are given for the void check to run.
        for (int i = 0; i < 10; i++) server.tick();
        assertTrue(Main.player(server, "Bob") == bob && bob.method_5805());
        assertEquals(red.spawnPos, bob.method_24515());
    }

    @Test
    void theTeamChestMovesOnlyWhatFits() throws Exception {
        BedWarsGame game = start();
        Team red = game.arena.teams.get(0);
        class_1263 chest = ChestBank.chestAt(server.overworld(), red.chestPos);
        Bot banker = bot(red.members().get(0));
        class_1661 inv = banker.entity.method_31548();
        // A chest with room for 4 more gold only: 10 carried gold stay with the bot.
        for (int s = 1; s < chest.method_5439(); s++) chest.method_5447(s, new class_1799(class_1802.field_20399, 64));
        chest.method_5447(0, new class_1799(Currency.GOLD.item, 60));
        inv.method_5448();
        inv.method_5447(0, new class_1799(Currency.GOLD.item, 10));
        // Gold is not split: with room for 4 of the 10, none moves, and the bot keeps all 10.
        assertEquals(0, ChestBank.depositGold(server.overworld(), banker, red));
        assertEquals(10, Shop.count(banker, Currency.GOLD.item));
        assertEquals(60, ChestBank.countInChest(server.overworld(), red, Currency.GOLD.item));

        // A bot with no room takes nothing out: the chest keeps it.
        for (int s = 0; s < 36; s++) inv.method_5447(s, new class_1799(class_1802.field_20399, 64));
        // Replaces the filler in slot 1 with 5 iron, giving the chest something withdrawable.
        chest.method_5447(1, new class_1799(Currency.IRON.item, 5));
        assertFalse(ChestBank.withdraw(server.overworld(), banker, red));
        assertEquals(0, ChestBank.withdrawItem(server.overworld(), banker, red, Currency.GOLD.item, 5));
        assertEquals(5, ChestBank.countInChest(server.overworld(), red, Currency.IRON.item));
        assertEquals(60, ChestBank.countInChest(server.overworld(), red, Currency.GOLD.item));
    }

    @Test
    void runningMatchDropsCurrencyBotsShopBankAndTheSidebarRefreshes() throws Exception {
        BedWarsGame game = start();
        Team red = game.arena.teams.get(0);
        for (int i = 0; i < 15; i++) server.tick();
        // Tick 15 drops one bronze at the generator, lying there or already picked up by a bot.
        int bronze = 0;
        // Drops within 2 blocks of the generator are added to the bronze the team's bots hold, so
        // the total is 1 whether or not a bot picked it up.
        for (class_1542 drop : server.overworld().method_18467(class_1542.class, new class_238(red.generatorPos).method_1014(2))) {
            if (drop.method_6983().method_7909() == Currency.BRONZE.item) bronze += drop.method_6983().method_7947();
        }
        for (String member : red.members()) bronze += Shop.count(bot(member), Currency.BRONZE.item);
        assertEquals(1, bronze);
        // Ticks 15 to 19 bring the total to 20, the point where the sidebar refresh has happened.
        for (int i = 15; i < 20; i++) server.tick();
        // The sidebar refreshes once in every 20 ticks.
        assertEquals("sidebar: BED WARS,   Red: ✔ 2  2,   Blue: ✔ 2  1,   Time: 0:0x Act I  0",
                String.join(", ", run("sidebar")).replaceAll("0:0[01]", "0:0x"));

        // A bot that is not the team's gold holder banks its gold in the team chest.
        Bot banker = bot(red.members().get(0).equals(red.goldHolder) ? red.members().get(1) : red.members().get(0));
        class_2338 s = red.spawnPos;
        class_2338 c = red.chestPos;
        // Three quarters of the way from spawn to chest, with int division truncating toward zero.
        // For example, a spawn at x 3000 and a chest at x 3008 put the bot at x 3006.
        class_2338 byChest = new class_2338(s.method_10263() + (c.method_10263() - s.method_10263()) * 3 / 4,
                s.method_10264(), s.method_10260() + (c.method_10260() - s.method_10260()) * 3 / 4);
        banker.entity.method_5814(byChest.method_10263() + 0.5, byChest.method_10264(), byChest.method_10260() + 0.5);
        banker.entity.method_31548().method_7394(new class_1799(Currency.GOLD.item, 3));
        // A single tick beside the chest is enough for the deposit.
        server.tick();
        assertEquals(3, ChestBank.countInChest(server.overworld(), red, Currency.GOLD.item));

        // 421 ticks in all so far: 15 + 5 + 1 + 400, which the clock shows as 0:20 or 0:21.
        for (int i = 0; i < 400; i++) server.tick();
        assertTrue(run("sidebar").get(3).matches("  Time: 0:2[01] Act I  0"));
        List<String> debug = run("bw debug");
        // One debug line per bot: 4 bots.
        assertEquals(4, debug.size());
        assertTrue(debug.stream().allMatch(l -> l.matches("#\\w+ pos=.* plan=[A-Z_]+/[A-Z_]+")), debug.toString());
        List<String> log = run("bw log");
        assertEquals("§aMatch log: §f" + Path.of("callanix-match.log").toAbsolutePath(), log.get(0));
        // The match log is written to callanix-match.log in the working directory.
        String text = Files.readString(Path.of("callanix-match.log"));
        for (String event : new String[]{" BUY ", " PLAN ", " PLACED ", " STATE "}) {
            assertTrue(text.contains(event), event);
        }
        List<String> stats = run("bw stats");
        // The budget is 50 ms per tick, and the over-budget count is out of the last 100 ticks.
        assertTrue(stats.get(0).matches("tick median [\\d.]+  p95 [\\d.]+  worst [\\d.]+ ms \\(of 50\\) - \\w+ \\| \\d+/100 ticks over budget \\| 4 bots"),
                stats.get(0));
        assertTrue(stats.get(1).startsWith("AI time: mean ") && stats.get(1).endsWith(" 421 ticks"), stats.get(1));
        assertEquals(7, stats.size());
    }

    @Test
    void breakingBedsMapBlocksAndPlacedBlocks() throws Exception {
        BedWarsGame game = start();
        Team red = game.arena.teams.get(0);
        class_2338 bed = red.bedPos;
        // The second bed block, one step from bedPos in the bed's facing.
        class_2338 head = bed.method_10093(red.bedFacing);
        // A break by the bed's own team is ignored: the bed stays and bedAlive stays true.
        run("break Red_1 " + at(bed));
        assertTrue(server.overworld().method_8320(bed).method_26204() instanceof class_2244, "own bed stays");
        assertTrue(red.bedAlive);

        // Breaking the second block clears both blocks of the bed and credits Blue_1.
        List<String> out = run("break Blue_1 " + at(head));
        assertTrue(out.contains("[broadcast] §f§lBED DESTROYED! §cRed§7's bed was broken by §9Blue_1"), out.toString());
        assertTrue(server.overworld().method_8320(bed).method_26215() && server.overworld().method_8320(head).method_26215());
        // A second break of the same bed returns false, so only one player is credited.
        assertFalse(game.onBlockBroken(bed, "Blue_2"), "a bed is credited once");
        assertTrue(run("bw game status").contains("§cRed: bed=BROKEN alive=2 Red_1,Red_2"));
        List<String> stats = run("bw stats");
        // Blue_1's row ends in 1 where Red_1's ends in 0, the one bed break.
        assertTrue(stats.stream().anyMatch(l -> l.matches("Blue_1 .* 0  0    0    1")), stats.toString());
        assertTrue(stats.stream().anyMatch(l -> l.matches("Red_1 .* 0  0    0    0")));

        // The block under spawn belongs to the map, so the break is refused with an action-bar
        // message.
        class_2338 floor = red.spawnPos.method_10074();
        assertEquals(List.of("[action bar to Blue_1] That is part of the map.",
                "Blue_1 could not break minecraft:sandstone at " + floor.method_23854()), run("break Blue_1 " + at(floor)));
        assertFalse(server.overworld().method_8320(floor).method_26215());
        class_2338 built = red.spawnPos.method_10086(3);
        // A block placed during the match is breakable, unlike the map's own blocks.
        run("place Blue_1 " + at(built) + " minecraft:white_wool");
        assertTrue(game.isBreakable(built));
        assertEquals(List.of("Blue_1 broke minecraft:white_wool at " + built.method_23854()), run("break Blue_1 " + at(built)));
        assertTrue(server.overworld().method_8320(built).method_26215());
    }

    @Test
    void deathsRespawnWhileTheBedStandsThenFinalKillsEndTheMatch() throws Exception {
        BedWarsGame game = start();
        Team red = game.arena.teams.get(0);
        assertTrue(run("hurt Red_1 1000").contains("[broadcast] §cRed_1§7 was killed."));
        class_3222 body = bot("Red_1").entity;
        // While waiting, the dead bot is a spectator with a respawn timer.
        assertTrue(body.method_7325() && game.respawnTimers().containsKey("Red_1"));
        // 125 ticks are enough for the timer to run out and the bot to play again.
        for (int i = 0; i < 125; i++) server.tick();
        assertFalse(body.method_7325() || game.respawnTimers().containsKey("Red_1"), "respawned after the wait");
        assertEquals(1, game.statsFor("Red_1").deaths);

        // With Red's bed gone, each following death is final.
        run("break Blue_1 " + at(red.bedPos));
        // Iterates over a copy, since each final kill removes the member from red.members().
        for (String member : new ArrayList<>(red.members())) {
            assertTrue(run("hurt " + member + " 1000").contains("[broadcast] §c" + member + "§7 was killed. §cFINAL KILL."));
        }
        assertTrue(red.members().isEmpty() && game.isTeamEliminated(red));
        // Red's two bots are removed and only Blue's remain.
        assertEquals(2, BotManager.get().count());
        int from = server.printed.size();
        // The win is announced on the next tick after the last final kill.
        server.tick();
        assertTrue(server.printed.subList(from, server.printed.size()).contains("[broadcast] §6§lGAME OVER - §9Blue§6 wins!"));
        assertFalse(GameManager.get().isRunning());
    }

    @Test
    void theClockWarnsDestroysEveryBedAndEndsTheMatchOnTime() throws Exception {
        BedWarsGame game = start();
        // With no bots, nobody can be eliminated, so only the clock can end the match.
        run("bw clear");
        int from = server.printed.size();
        while (game.elapsedSeconds() < 28 * 60) game.tick();
        List<String> said = server.printed.subList(from, server.printed.size());
        assertTrue(said.contains("[broadcast] §6§lACT IV §7- 19:00"), said.toString());
        assertTrue(said.contains("[broadcast] §c§lAll beds will be destroyed in one minute!"));
        assertTrue(said.contains("[broadcast] §f§lBED DESTROYED! §cRed§7's bed was broken by §fthe clock"));
        assertTrue(said.contains("[broadcast] §c§lBED DESTRUCTION - no more respawns for anyone."));
        assertEquals(MatchClock.Act.SUDDEN_DEATH, game.act());
        assertTrue(game.arena.teams.stream().noneMatch(t -> t.bedAlive));
        assertFalse(game.isFinished());
        while (!game.isFinished()) game.tick();
        // Ends at 36 minutes, to within 0.06 seconds.
        assertEquals(36 * 60, game.elapsedSeconds(), 0.06);
        assertTrue(server.printed.get(server.printed.size() - 1).equals("[broadcast] §6§lGAME OVER - §cRed§6 wins on time."));
    }

    @Test
    void botBoxedInByPlayerBlocksMinesItsWayOut() throws Exception {
        start("2 1");
        Bot red = bot("Red_1");
        for (int i = 0; i < 5; i++) server.tick();
        class_2338 feet = red.entity.method_24515();
        // The box is the block two above the feet plus one neighbour of the feet for each
        // direction in that set.
        List<class_2338> box = new ArrayList<>(List.of(feet.method_10086(2)));
        for (class_2350 d : class_2350.class_2353.field_11062) box.add(feet.method_10093(d));
        for (class_2338 p : box) server.overworld().method_8501(p, class_2246.field_10446.method_9564());
        // Gives the bot 8 blocks of one item.
        red.placer().giveBlocks(class_1802.field_19044, 8);
        // Up to 600 ticks, stopping as soon as any wall of the box is air.
        for (int i = 0; i < 600 && box.stream().noneMatch(this::air); i++) server.tick();
        // No enemy bed is near, yet the dig must not be stopped every tick.
        assertTrue(box.stream().anyMatch(this::air), "a wall of the box was mined through");
    }

    @Test
    void strandedBotWithNothingStepsOffAndRespawns() throws Exception {
        BedWarsGame game = start("2 1");
        // One block in the void, 30 from mid and far from Red's island; Red_1 on it with nothing.
        server.overworld().method_8501(new class_2338(3000, 15, 3030), class_2246.field_10446.method_9564());
        run("tp Red_1 3000.5 16 3030.5");
        // Empties the inventory, so the bot has no blocks to build its way back.
        bot("Red_1").entity.method_31548().method_5448();
        int from = server.printed.size();
        for (int i = 0; i < 400; i++) server.tick();
        run("bw log");
        String log = Files.readString(Path.of("callanix-match.log"));
        // The void death is searched only after the reset entry, so the order of the two events is
        // checked as well.
        int reset = log.indexOf("RESET          Red_1 stranded 1");
        assertTrue(reset >= 0, "reset after 12 s stranded");
        assertTrue(log.indexOf("DEATH          Red_1 team=Red cause=VOID", reset) > reset, "then a void death");
        assertTrue(server.printed.subList(from, server.printed.size())
                .contains("[broadcast] §cRed_1§7 fell into the void."));
        assertEquals(1, game.statsFor("Red_1").deaths);
    }
}
