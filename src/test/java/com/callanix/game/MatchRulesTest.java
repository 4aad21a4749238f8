package com.callanix.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.brain.Situation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rules of play: a dig-out finishes, a retreat runs, a stranded bot resets, tough blocks, the player's colour. */
class MatchRulesTest {
    private MinecraftServer server;

    private List<String> run(String line) {
        int from = server.printed.size();
        Main.handle(server, line);
        return new ArrayList<>(server.printed.subList(from, server.printed.size()));
    }

    private Bot bot(String name) {
        return BotManager.get().all().stream().filter(b -> b.entity.method_5477().getString().equals(name))
                .findFirst().orElseThrow();
    }

    private void boot() throws Exception {
        server = Main.boot();
        server.echo = false;
    }

    private BedWarsGame start() throws Exception {
        boot();
        run("bw map off");
        run("bw game start 2 1");
        return GameManager.get().game();
    }

    private boolean air(class_2338 p) {
        return server.overworld().method_8320(p).method_26215();
    }

    @AfterEach
    void stop() {
        run("bw game stop");
        run("bw clear");
    }

    @Test
    void botBoxedInByPlayerBlocksMinesItsWayOut() throws Exception {
        start();
        Bot red = bot("Red_1");
        for (int i = 0; i < 5; i++) server.tick();
        class_2338 feet = red.entity.method_24515();
        List<class_2338> box = new ArrayList<>(List.of(feet.method_10086(2)));
        for (class_2350 d : class_2350.class_2353.field_11062) box.add(feet.method_10093(d));
        for (class_2338 p : box) server.overworld().method_8501(p, class_2246.field_10446.method_9564());
        red.placer().giveBlocks(class_1802.field_19044, 8);
        for (int i = 0; i < 600 && box.stream().noneMatch(this::air); i++) server.tick();
        // No enemy bed is near, yet the dig must not be stopped every tick.
        assertTrue(box.stream().anyMatch(this::air), "a wall of the box was mined through");
    }

    @Test
    void retreatingBotRunsBackToItsRoamGoal() throws Exception {
        boot();
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                server.overworld().method_8501(new class_2338(x, 63, z), class_2246.field_10340.method_9564());
            }
        }
        run("bw spawn Alice 1.0");
        class_3222 bob = Main.join(server, "Bob");
        run("tp Bob 6.5 64 0.5");
        Bot alice = bot("Alice");
        // Bad odds and a high threat: a fight to leave.
        alice.setSituation(new Situation(-1, -1, 1, 0, 0, true, false, false, 0, 1, 0));
        alice.setHoldPosition(true);
        // Target choice waits out a reaction time in wall-clock milliseconds.
        for (int i = 0; i < 400 && alice.currentTarget() != bob; i++) {
            server.tick();
            Thread.sleep(5);
        }
        assertEquals(bob, alice.currentTarget());
        alice.setHoldPosition(false);
        alice.setRoamGoal(new class_2338(-9, 64, 0));
        for (int i = 0; i < 60; i++) {
            alice.setRetreating(true);
            server.tick();
        }
        assertEquals(bob, alice.currentTarget(), "still engaged, retreating");
        assertTrue(alice.entity.method_23317() < -6, "ran back from x 0.5 to " + alice.entity.method_23317());
    }

    @Test
    void strandedBotWithNothingStepsOffAndRespawns() throws Exception {
        BedWarsGame game = start();
        // One block in the void, 30 from mid and far from Red's island; Red_1 on it with nothing.
        server.overworld().method_8501(new class_2338(3000, 15, 3030), class_2246.field_10446.method_9564());
        run("tp Red_1 3000.5 16 3030.5");
        bot("Red_1").entity.method_31548().method_5448();
        int from = server.printed.size();
        for (int i = 0; i < 400; i++) server.tick();
        run("bw log");
        String log = Files.readString(Path.of("callanix-match.log"));
        int reset = log.indexOf("RESET          Red_1 stranded 1");
        assertTrue(reset >= 0, "reset after 12 s stranded");
        assertTrue(log.indexOf("DEATH          Red_1 team=Red cause=VOID", reset) > reset, "then a void death");
        assertTrue(server.printed.subList(from, server.printed.size())
                .contains("[broadcast] §cRed_1§7 fell into the void."));
        assertEquals(1, game.statsFor("Red_1").deaths);
    }

    @Test
    void toughPlacementTakesBackpackEndStoneOverHotbarSandstone() throws Exception {
        boot();
        run("bw spawn Alice");
        Bot alice = bot("Alice");
        class_1661 inv = alice.entity.method_31548();
        inv.method_5447(0, new class_1799(class_1802.field_20384, 4));
        inv.method_5447(9, new class_1799(class_1802.field_20399, 4));
        class_2338 spot = new class_2338(1, 64, 0);
        server.overworld().method_8501(spot.method_10074(), class_2246.field_10340.method_9564());
        // A fumble or cooldown only delays the placement.
        for (int i = 0; i < 30 && !alice.placer().placeAt(spot, true); i++) alice.placer().tick(1.0);
        assertEquals(List.of("1, 64, 0: minecraft:end_stone"), run("block 1 64 0"));
        assertEquals(4, inv.method_5438(0).method_7947());
    }

    @Test
    void seatedPlayerIsOnTheColouredScoreboardTeam() throws Exception {
        boot();
        run("bw map off");
        Main.join(server, "Bob");
        run("as Bob bw play 2 2");
        class_268 team = server.method_3845().teamOf("Bob");
        assertNotNull(team, "Bob has a scoreboard team");
        assertEquals("bw_red", team.name());
        assertEquals(class_124.field_1061, team.color());
        assertEquals(List.of("Red_1", "Bob"), List.copyOf(team.players()));
    }
}
