/*
 * Checks the start-up and the /bw commands that work without a running match. Each test boots its
 * own server and reads the last printed line through run. Two tests change the static
 * TickSpeed.millisPerTick, and each sets it back to 50 at its end so later tests start from the
 * normal interval.
 */
package com.callanix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callanix.game.TickSpeed;
import com.callanix.mixin.MinecraftServerMixin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2168;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The start and the /bw commands that need no world: run through the dispatcher as CallaNix registers them. */
class StartAndCommandsTest {

    private static String last(MinecraftServer server) {
        return server.printed.get(server.printed.size() - 1);
    }

    private static String run(MinecraftServer server, String line) {
        Main.handle(server, line);
        return last(server);
    }

    @Test
    void startLoadsTheModAndItsMixinTargetsTheRunLoop() throws Exception {
        MinecraftServer server = Main.boot();
        assertEquals("No bots active.", run(server, "/bw list"));
        // The mixin config is read from the test classpath. It must name the com.callanix.mixin
        // package and the MinecraftServerMixin class.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("callanix.mixins.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json.contains("\"com.callanix.mixin\"") && json.contains("\"MinecraftServerMixin\""));
        }
        // The hook is private, so it is fetched by reflection with its long parameter and made
        // accessible before the call.
        Method hook = MinecraftServerMixin.class.getDeclaredMethod("callanix$tickInterval", long.class);
        run(server, "bw speed 5");
        hook.setAccessible(true);
        // After "bw speed 5" the hook turns 50 into 10, which is 50 / 5.
        assertEquals(10L, hook.invoke(new MinecraftServerMixin(), 50L));
        TickSpeed.millisPerTick = 50;
    }

    @Test
    void speedShowsSetsAndKeepsItsBounds() throws Exception {
        MinecraftServer server = Main.boot();
        assertEquals("tick interval 50ms (1.0x real time)", run(server, "bw speed"));
        assertEquals("tick interval now 16ms (~3x real time)", run(server, "bw speed 3"));
        // The argument's lower bound of 1 rejects 0 in the parser, and the interval stays at 16.
        assertEquals("ERROR Integer must not be less than 1, found 0", run(server, "bw speed 0"));
        assertEquals("tick interval 16ms (3.1x real time)", run(server, "bw speed"));
        TickSpeed.millisPerTick = 50;
    }

    @Test
    void mapShowsListsChoosesAndTurnsOff() throws Exception {
        MinecraftServer server = Main.boot();
        assertEquals("map: small2.schem (1.00x scale)", run(server, "bw map"));
        Files.createDirectories(Path.of("maps"));
        Files.write(Path.of("maps", "listed.schem"), new byte[0]);
        // The bundled map comes first, followed by each file in maps/ listed without its .schem
        // extension.
        assertTrue(run(server, "bw map list").matches("maps: ginko \\(bundled\\)(, \\w+)*"));
        assertTrue(last(server).contains(", listed"));
        assertEquals("map set to listed.schem - starts on the next /bw play", run(server, "bw map listed"));
        // An unknown name is resolved to maps/<name>.schem and reported as missing.
        assertEquals("ERROR no such map: maps/nosuch.schem", run(server, "bw map nosuch"));
        assertEquals("map: back to generated islands", run(server, "bw map off"));
        assertEquals("map: generated islands", run(server, "bw map"));
        // Removes the empty file so it does not appear in later map listings.
        Files.delete(Path.of("maps", "listed.schem"));
    }

    @Test
    void reportsOutsideAMatch() throws Exception {
        MinecraftServer server = Main.boot();
        assertEquals("Not recording. A log starts automatically with each match.", run(server, "bw log"));
        assertEquals("No map check yet - start a match first.", run(server, "bw geometry"));
        assertEquals("No match running.", run(server, "bw game status"));
        Main.join(server, "Bob");
        assertEquals("[to Bob] ERROR No match running.", run(server, "as Bob bw tparena"));
    }

    @Test
    void permissionBelowTwoCannotRunBw() throws Exception {
        MinecraftServer server = Main.boot();
        // A source at permission level 1, one below the level the test name requires for /bw.
        class_2168 guest = new class_2168(server, server.overworld(), server.overworld().spawn(), null, 1);
        Main.run(server, guest, "bw list");
        // Below the required level, /bw is hidden, so the parser answers as if the command did not
        // exist. An unknown subcommand at full permission gives the same message.
        assertEquals("ERROR Unknown or incomplete command: bw list", last(server));
        assertEquals("ERROR Unknown or incomplete command: bw nothing", run(server, "bw nothing"));
    }
}
