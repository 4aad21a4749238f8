/*
 * Drives the bot commands end to end. Each test boots a fresh server, feeds it console lines or
 * "as <player>" lines through Main.handle, and checks what the server printed. It also checks the
 * bots and players it can reach directly. The helpers all work on the booted server: run returns
 * the newest printed line, floor lays a platform at y 63, and ticks advances the server a given
 * number of times. After every test "bw clear" removes the bots before the next boot.
 */
package com.callanix.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callanix.bot.brain.Personality;
import com.callanix.bot.brain.Situation;
import com.callanix.bot.human.SkillProfile;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The bot commands, run through the dispatcher as an operator types them on the host's console. */
class BotCommandsTest {

    /**
     * Reassigned before every test, so no test sees another test's world or printed lines through
     * this field.
     */
    private MinecraftServer server;

    @BeforeEach
    void boot() throws Exception {
        server = Main.boot();
    }

    @AfterEach
    void clearBots() {
        // Bots are looked up through the static BotManager.get() rather than through the server.
        // Without this clear, a later test's count() or all().get(0) could see bots spawned by an
        // earlier test.
        Main.handle(server, "bw clear");
    }

    /**
     * Returns only the final printed line. Commands that print one line per bot, such as "bw
     * list", have to be read from server.printed directly.
     */
    private static String run(MinecraftServer server, String line) {
        Main.handle(server, line);
        return server.printed.get(server.printed.size() - 1);
    }

    /** A stone floor at y 63 from -r to r on x and z: bots stand at y 64. */
    private static void floor(MinecraftServer server, int r) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Both loops are inclusive, so r = 8 covers 17 by 17 = 289 columns.
                server.overworld().method_8501(new class_2338(x, 63, z), class_2246.field_10340.method_9564());
            }
        }
    }

    private static void ticks(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    @Test
    void spawnAndLobbyPutBotsAtTheSource() throws Exception {
        class_3222 bob = Main.join(server, "Bob");
        Main.handle(server, "tp Bob 5.5 70 -3.5");
        // The expected text is built from SkillProfile and Personality themselves, so it follows
        // their tier and display names. The "[to Bob]" prefix marks output sent back to the player
        // who ran the command.
        assertEquals("[to Bob] Spawned Alice [" + new SkillProfile(0.9).tierName() + ", "
                + Personality.RUSHER.displayName + "]", run(server, "as Bob bw spawn Alice 0.9 rusher"));
        class_3222 alice = Main.player(server, "Alice");
        // A distance of exactly 0.0 means the bot is spawned on the runner's precise position, not
        // on a block centre.
        assertEquals(0.0, alice.method_19538().method_1022(bob.method_19538()));
        assertTrue(FakePlayerFactory.isBotProfile(alice) && !FakePlayerFactory.isBotProfile(bob));

        // From the console (at world spawn 0.5 64 0.5) two bots fan out 4 blocks around it.
        assertEquals("Spawned a mixed-skill lobby of 2.", run(server, "bw lobby 2"));
        // The console source sits at world spawn x 0.5, so the first lobby bot is at 0.5 + 4 = 4.5
        // and the second at 0.5 - 4 = -3.5.
        assertEquals(4.5, Main.player(server, "Bot_1").method_23317(), 1e-9);
        assertEquals(-3.5, Main.player(server, "Bot_2").method_23317(), 1e-9);
        assertEquals(64.0, Main.player(server, "Bot_2").method_23318(), 1e-9);
        // Alice plus the two lobby bots gives 3.
        assertEquals(3, BotManager.get().count());
    }

    @Test
    void listShowsEveryBotAndClearRemovesThemFromPlayersAndWorld() throws Exception {
        Main.handle(server, "bw spawn Alice 0.3 turtle");
        Main.handle(server, "bw spawn Carl");
        Main.handle(server, "bw list");
        // "bw list" prints one line per bot in spawn order, so Alice is second to last and Carl is
        // last.
        int n = server.printed.size();
        assertEquals("Alice - " + new SkillProfile(0.3).tierName() + " (0.30) - " + Personality.TURTLE.displayName,
                server.printed.get(n - 2));
        // Carl was spawned with no skill and no personality, so he gets skill 0.50 and BALANCED.
        assertEquals("Carl - " + new SkillProfile(0.5).tierName() + " (0.50) - " + Personality.BALANCED.displayName,
                server.printed.get(n - 1));
        class_3222 alice = Main.player(server, "Alice");
        assertTrue(server.overworld().method_18456().contains(alice));

        assertEquals("Removed 2 bot(s).", run(server, "bw clear"));
        // The world check runs only after a tick, so the test does not require the body to be gone
        // from the world at the instant "bw clear" returns.
        server.tick();
        assertNull(server.method_3760().method_14566("Alice"));
        assertFalse(server.overworld().method_18456().contains(alice));
        assertEquals("No bots active.", run(server, "bw list"));
    }

    @Test
    void giveFillsEachBotsInventoryWithWool() throws Exception {
        Main.handle(server, "bw spawn Alice");
        assertEquals("Gave 70 wool to 1 bot(s).", run(server, "bw give 70"));
        // The debug line sums the wool across slots, giving 70 although no single stack holds 70.
        assertTrue(run(server, "bw debug").contains(" blocks=70 "));
        // A stack holds 64: the rest goes into the next slot.
        assertEquals("Alice (slot 0 selected): 0: 64 White Wool, 1: 6 White Wool", run(server, "inv Alice"));
    }

    @Test
    void pushHurtsEveryBotAndKnocksItBack() throws Exception {
        floor(server, 8);
        Main.handle(server, "bw spawn Alice");
        // Three ticks let the bot settle on the floor before its starting x is recorded.
        ticks(server, 3);
        class_3222 alice = Main.player(server, "Alice");
        double x = alice.method_23317();
        assertEquals("Pushed 1 bot(s).", run(server, "bw push 1.5"));
        // A push also deals damage: the bot is left at 19.0 health, not just moved.
        assertEquals(19.0f, alice.method_6032());
        // Pushed along +x at the strength given, and lifted 0.4 off the ground.
        assertTrue(run(server, "bw debug").contains(String.format(" vel=%.3f ", Math.hypot(1.5, 0.4))));
        server.tick();
        // One tick moves x by the full 1.5, to within 1e-6, so the push's horizontal speed is
        // applied undamped on that first tick.
        assertEquals(x + 1.5, alice.method_23317(), 1e-6);
        assertTrue(run(server, "bw debug").contains(" kb=true "));
    }

    @Test
    void combatSetsTheAttackSpeedOfBotsAndOnlinePlayers() throws Exception {
        Main.handle(server, "bw spawn Alice");
        Main.join(server, "Bob");
        // The same attribute value is expected on the bot Alice and on the joined player Bob, so
        // the mode applies to both kinds of player.
        assertEquals("§aCombat mode: §f1.9+ (attack cooldown)", run(server, "bw combat 1.9"));
        for (String name : new String[] {"Alice", "Bob"}) {
            assertEquals(4.0, Main.player(server, name).method_5996(class_5134.field_23723).value());
        }
        assertEquals("§aCombat mode: §f1.8 (no attack cooldown)", run(server, "bw combat 1.8"));
        for (String name : new String[] {"Alice", "Bob"}) {
            assertEquals(100.0, Main.player(server, name).method_5996(class_5134.field_23723).value());
        }
    }

    @Test
    void gotoAndComeWalkEveryBotAlongItsPathToTheGoal() throws Exception {
        floor(server, 12);
        // One bot: outside a match bots take each other (and players) for enemies.
        Main.handle(server, "bw spawn Alice");
        class_3222 alice = Main.player(server, "Alice");
        // The reply echoes the goal coordinates as typed.
        assertEquals("Sent 1 bot(s) to 8, 64, 8", run(server, "bw goto 8 64 8"));
        ticks(server, 200);
        // After 200 ticks the bot must be within 2 blocks of the centre of block 8, 64, 8.
        assertEquals(0.0, alice.method_19538().method_1022(new class_243(8.5, 64, 8.5)), 2.0);
        // The pattern demands a path of at least one node ("[1-9]\d*" after the slash), so the bot
        // reached the goal by following a computed path.
        assertTrue(run(server, "bw debug").matches(".* goal=8, 64, 8 path=\\d+/[1-9]\\d* .*"));

        // A spectator is no target, and stays where it is put.
        class_3222 bob = Main.join(server, "Bob");
        bob.method_7336(class_1934.field_9219);
        Main.handle(server, "tp Bob -6.5 64 -6.5");
        // Bob stands at -6.5, which floors to block -7, so "come" sends the bot to Bob's block.
        assertEquals("[to Bob] Sent 1 bot(s) to -7, 64, -7", run(server, "as Bob bw come"));
        ticks(server, 200);
        assertEquals(0.0, alice.method_19538().method_1022(bob.method_19538()), 2.0);
    }

    @Test
    void debugPrintsOneLinePerBotFromItsState() throws Exception {
        floor(server, 4);
        Main.handle(server, "bw spawn Alice");
        class_3222 alice = Main.player(server, "Alice");
        // Items are added straight to the inventory, so the counts 5 and 2 reach the debug line
        // without any pickup.
        alice.method_31548().method_7394(new class_1799(class_1802.field_8620, 5));
        alice.method_31548().method_7394(new class_1799(class_1802.field_8695, 2));
        ticks(server, 2);
        // The velocity is taken from the entity itself rather than written as a constant, since
        // after two ticks it need not be zero even while the bot is on the ground.
        assertEquals(String.format("#Alice pos=0.50,64.00,0.50 zza=0.00 xxa=0.00 ground=true goal=none path=0/0 "
                        + "target=none vel=%.3f blocks=0 bridging=false iron=5 gold=2 kb=false plan=-/-",
                alice.method_18798().method_1033()), run(server, "bw debug"));
    }

    @Test
    void retreatingBotRunsBackToItsRoamGoal() throws Exception {
        floor(server, 12);
        run(server, "bw spawn Alice 1.0");
        class_3222 bob = Main.join(server, "Bob");
        run(server, "tp Bob 6.5 64 0.5");
        // Alice is the only bot, so index 0 is her.
        Bot alice = BotManager.get().all().get(0);
        // Bad odds and a high threat: a fight to leave.
        alice.setSituation(new Situation(-1, -1, 1, 0, 0, true, false, false, 0, 1, 0));
        // Holding position keeps her from moving while the reaction delay below runs out.
        alice.setHoldPosition(true);
        // Target choice waits out a reaction time in wall-clock milliseconds.
        for (int i = 0; i < 400 && alice.currentTarget() != bob; i++) {
            server.tick();
            // The sleep lets wall-clock time pass between ticks. With at most 400 rounds, the
            // target has at least 2 seconds to be chosen.
            Thread.sleep(5);
        }
        assertEquals(bob, alice.currentTarget());
        alice.setHoldPosition(false);
        alice.setRoamGoal(new class_2338(-9, 64, 0));
        for (int i = 0; i < 60; i++) {
            // Set again before each tick, so the bot is retreating on every one of the 60 ticks.
            alice.setRetreating(true);
            server.tick();
        }
        assertEquals(bob, alice.currentTarget(), "still engaged, retreating");
        // Roaming back toward the goal at x -9 must carry her from x 0.5 to below -6.
        assertTrue(alice.entity.method_23317() < -6, "ran back from x 0.5 to " + alice.entity.method_23317());
    }

    @Test
    void toughPlacementTakesBackpackEndStoneOverHotbarSandstone() throws Exception {
        run(server, "bw spawn Alice");
        Bot alice = BotManager.get().all().get(0);
        class_1661 inv = alice.entity.method_31548();
        inv.method_5447(0, new class_1799(class_1802.field_20384, 4));
        // Slot 9 lies just past the hotbar slots 0 to 8. The end stone placed and the untouched 4
        // in slot 0 show that the backpack stack was used.
        inv.method_5447(9, new class_1799(class_1802.field_20399, 4));
        class_2338 spot = new class_2338(1, 64, 0);
        // Puts a solid block under the target spot so the placement has something beneath it.
        server.overworld().method_8501(spot.method_10074(), class_2246.field_10340.method_9564());
        // A fumble or cooldown only delays the placement.
        for (int i = 0; i < 30 && !alice.placer().placeAt(spot, true); i++) alice.placer().tick(1.0);
        assertEquals("1, 64, 0: minecraft:end_stone", run(server, "block 1 64 0"));
        assertEquals(4, inv.method_5438(0).method_7947());
    }

    @Test
    void askingAboutTheBowLeavesItInTheBackpackUntilADrawStarts() throws Exception {
        run(server, "bw spawn Alice");
        Bot alice = BotManager.get().all().get(0);
        class_1661 inv = alice.entity.method_31548();
        inv.method_5447(0, new class_1799(class_1802.field_8091));
        inv.method_5447(9, new class_1799(class_1802.field_8102));
        inv.method_5447(10, new class_1799(class_1802.field_8107, 8));
        assertTrue(alice.bow().hasBow());
        // At melee range no shot follows, so the sword stays in hand.
        assertFalse(alice.bow().wantsToShoot(2.0));
        assertEquals(class_1802.field_8091, inv.method_5438(inv.field_7545).method_7909());
        // Starting a draw swaps the slot 9 item into the selected hotbar slot, and the slot 0 item
        // goes to slot 9, as the next two assertions check.
        alice.bow().tickDraw(true, 20.0);
        assertEquals(class_1802.field_8102, inv.method_5438(inv.field_7545).method_7909());
        assertEquals(class_1802.field_8091, inv.method_5438(9).method_7909());
    }
}
