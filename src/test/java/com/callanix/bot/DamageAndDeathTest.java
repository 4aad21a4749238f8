package com.callanix.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callanix.game.Arena;
import com.callanix.game.GameManager;
import com.callanix.game.Team;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's damage, death and respawn handlers as the host fires them, in and out of a match. */
class DamageAndDeathTest {

    private MinecraftServer server;

    @BeforeEach
    void boot() throws Exception {
        server = Main.boot();
        // Every test has Bob online. play() seats him in a match.
        Main.join(server, "Bob");
    }

    @AfterEach
    void stop() {
        // Ends any match so the next test starts without one.
        Main.handle(server, "bw game stop");
    }

    private String run(String line) {
        Main.handle(server, line);
        return server.printed.get(server.printed.size() - 1);
    }

    /** Bob plays on Red with the bot Red_1; Blue_1 and Blue_2 are the other team. */
    private void play() {
        Main.handle(server, "as Bob bw play 2 2");
        assertTrue(GameManager.get().sameTeam("Bob", "Red_1"));
    }

    /** The item entities within 64 blocks of a position. */
    private java.util.List<class_1542> itemsNear(double x, double y, double z) {
        // The box reaches 64 blocks each way from the point.
        return server.overworld().method_18467(class_1542.class, new class_238(x - 64, y - 64, z - 64, x + 64, y + 64, z + 64));
    }

    @Test
    void sameTeamHitIsCancelledAndCrossTeamHitLands() {
        play();
        // Health stays at 20 because the same-team hit is cancelled.
        assertEquals("Bob attacked Red_1, its health 20.0", run("attack Bob Red_1"));
        // A fist at full charge deals 1.
        assertEquals("Bob attacked Blue_1, its health 19.0", run("attack Bob Blue_1"));
    }

    @Test
    void friendlyFireIsOffOnlyBetweenPlayersOfOneTeam() {
        play();
        // Damage that no player dealt still reaches a teammate.
        assertEquals("Red_1 was hurt, health 18.0", run("hurt Red_1 2"));
        Main.handle(server, "bw game stop");
        // Outside a match nobody has a team, so players hurt each other.
        Main.handle(server, "tp Bob 0.5 64 0.5");
        Main.handle(server, "bw spawn Alice");
        assertEquals("Bob attacked Alice, its health 19.0", run("attack Bob Alice"));
    }

    @Test
    void botFatalDamageGoesToTheGameInsteadOfAVanillaDeath() {
        play();
        class_3222 blue = Main.player(server, "Blue_1");
        blue.method_31548().method_7394(new class_1799(class_1802.field_8620, 3));
        Main.handle(server, "hurt Blue_1 100");
        Team blueTeam = GameManager.get().game().arena.teams.get(1);
        // The broadcast carries the team's chat colour before the name.
        assertTrue(server.printed.contains("[broadcast] " + blueTeam.chatColour() + "Blue_1§7 was killed."));
        assertEquals(1, GameManager.get().game().statsFor("Blue_1").deaths);
        // The same body lives on, parked as a spectator until the game respawns it; nothing dropped.
        assertSame(blue, Main.player(server, "Blue_1"));
        // The body is both alive and a spectator.
        assertTrue(blue.method_5805() && blue.method_7325());
        assertTrue(itemsNear(blue.method_23317(), blue.method_23318(), blue.method_23321()).isEmpty());
    }

    @Test
    void botFatalDamageOutsideAMatchIsAVanillaDeath() {
        Main.handle(server, "bw spawn Alice");
        Main.handle(server, "bw give 5");
        assertEquals("Alice died", run("hurt Alice 100"));
        // Alice's 5 wool drop as a single stack near world spawn.
        assertEquals(5, itemsNear(0.5, 64, 0.5).get(0).method_6983().method_7947());
    }

    @Test
    void humanInventoryIsEmptiedBeforeDeathAndRespawnSendsThemToBase() {
        play();
        class_3222 bob = Main.player(server, "Bob");
        bob.method_31548().method_7394(new class_1799(class_1802.field_8620, 3));
        // A spawn point away from base: only the game's respawn handler brings Bob back to base.
        bob.method_26284(null, new class_2338(0, 100, 0), 0, true, false);
        assertEquals("Bob died and respawned", run("hurt Bob 100"));
        assertTrue(itemsNear(bob.method_23317(), bob.method_23318(), bob.method_23321()).isEmpty());
        class_3222 fresh = Main.player(server, "Bob");
        assertNotSame(bob, fresh);
        Team red = GameManager.get().game().arena.teams.get(0);
        class_2338 base = Arena.safeSpawn(server.overworld(), red.spawnPos);
        // Respawn puts x at the centre of the base block and y on it.
        assertEquals(base.method_10263() + 0.5, fresh.method_23317());
        assertEquals(base.method_10264(), fresh.method_23318());
        assertEquals(class_1934.field_9215, fresh.gameMode());
    }
}
