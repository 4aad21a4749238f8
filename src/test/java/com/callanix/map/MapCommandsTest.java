/*
 * Drives the map commands end to end. Each test boots a fresh server, sends /bw lines through
 * Main.handle and reads back what the server printed, while blocks are set up or checked directly
 * in the overworld. Files saved under maps/ link the steps of a test: a save writes the file, /bw
 * map chooses it, and the next edit or start pastes it, so that order matters. The after-each hook
 * stops any match, clears, turns the chosen map off and deletes the files these tests name. The
 * last test writes a Sponge schematic byte by byte in NBT, to check the loader on a file these
 * commands did not write.
 */
package com.callanix.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callanix.bot.motor.Navigator;
import com.callanix.game.Arena;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7924;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Building, saving, choosing and checking maps, and the path probe, through the /bw dispatcher. */
class MapCommandsTest {
    /** The generated arena's centre: the anchor, 80 above the world's bottom (-64). */
    private static final class_2338 CENTRE = new class_2338(Arena.ANCHOR_X, -64 + 80, Arena.ANCHOR_Z);
    /** Team 0 (Red) sits east of the centre and its bed foot 6 blocks further out, the head pointing west. */
    private static final class_2338 RED_ISLAND = CENTRE.method_10069(Arena.ISLAND_RADIUS, 0, 0);
    /**
     * The edit and build tests read the bed state at this foot, and the head one block west of it.
     * CENTRE's y comes to -64 + 80 = 16, the 16 in the "Arena built at 3000, 16, 3000" messages.
     */
    private static final class_2338 RED_BED_FOOT = RED_ISLAND.method_10069(Arena.ISLAND_HALF - 4, 0, 0);

    /**
     * Set by each test's boot call and reused by the after-each hook, so the cleanup runs on the
     * server the test used.
     */
    private MinecraftServer server;

    /**
     * Returns the last line printed so far. If the command prints nothing, this is an earlier
     * command's line, and with no output at all the lookup at index -1 throws.
     */
    private String run(String line) {
        Main.handle(server, line);
        return server.printed.get(server.printed.size() - 1);
    }

    /**
     * Gives the whole state string, e.g. minecraft:red_bed[facing=west,occupied=false,part=foot],
     * so assertions compare every property and not just the block.
     */
    private String stateAt(class_2338 pos) {
        return class_2259.method_9685(server.overworld().method_8320(pos));
    }

    /**
     * Turns a state string like those stateAt returns into a block state, so tests can place exact
     * states and compare them with what a loaded schematic holds.
     */
    private class_2680 parse(String state) throws Exception {
        return class_2259.method_41957(server.overworld().method_45448(class_7924.field_41254), state, false).comp_622();
    }

    /**
     * Runs after every test, pass or fail. Without it, a running match, the chosen map or a saved
     * file would carry into the next test, which reads the same maps folder.
     */
    @AfterEach
    void leaveNoMatchOrMap() {
        run("bw game stop");
        run("bw clear");
        run("bw map off");
        // File.delete returns false without throwing when a test never wrote that file.
        for (String name : new String[]{"bobs", "quad", "lonely", "roundtrip", "twobeds"}) new File("maps", name + ".schem").delete();
    }

    @Test
    void editBuildsTheArenaUnderThePlayerWhoSavesIt() throws Exception {
        server = Main.boot();
        class_3222 bob = Main.join(server, "Bob");
        // Edit 4 builds a four-team arena with no bots and no match, which is why the saved file
        // below holds eight bed blocks.
        assertTrue(run("as Bob bw map edit 4").startsWith("[to Bob] §aEditing the generated arena - no bots, no match."));
        assertEquals("minecraft:red_bed[facing=west,occupied=false,part=foot]", stateAt(RED_BED_FOOT));
        assertEquals("minecraft:red_bed[facing=west,occupied=false,part=head]", stateAt(RED_BED_FOOT.method_10069(-1, 0, 0)));
        assertEquals(class_1934.field_9220, bob.gameMode());
        // The editor lands two blocks above the centre: 16 + 2 = 18.0.
        assertEquals(CENTRE.method_10264() + 2.0, bob.method_19538().field_1351);

        assertTrue(run("as Bob bw map save bobs").matches(
                "\\[to Bob\\] saved maps/bobs\\.schem \\(\\d+x\\d+x\\d+, \\d+ block states, \\d+ KB\\) - use it with /bw map bobs"));
        Schematic saved = Schematic.load(server.overworld(), new File("maps", "bobs.schem"));
        // Four teams: every bed has a foot and a head.
        assertEquals(8, saved.findAllWhere(id -> id.endsWith("_bed")).size());
    }

    @Test
    void aSavedAreaIsChosenAndPastedByTheNextBuild() throws Exception {
        server = Main.boot();
        // Arguments are name, x, y, z, radius. The box of radius 16 around 0, 200, 0 holds nothing
        // built, so the save is refused.
        assertEquals("ERROR could not save: nothing built in that region", run("bw map save empty 0 200 0 16"));
        run("bw map edit");
        // A block the generator never places, so only the saved file can bring it back.
        class_2338 mark = CENTRE.method_10069(0, 5, 0);
        server.overworld().method_8652(mark, class_2246.field_10033.method_9564(), 3);
        // Radius 64 around the arena centre takes in the generated arena and also the glass mark
        // five blocks above the centre.
        assertTrue(run("bw map save quad 3000 16 3000 64").matches(
                "saved maps/quad\\.schem \\(.*\\) around 3000, 16, 3000 r=64 - use it with /bw map quad"));
        // Choosing only records the file; nothing is pasted until the next build, which here is
        // the following edit.
        assertEquals("map set to quad.schem - starts on the next /bw play", run("bw map quad"));

        assertTrue(run("bw map edit").startsWith("§aEditing quad.schem"));
        // Glass at the mark shows the file was pasted, and the red bed shows the pasted file kept
        // the generated layout around it.
        assertEquals("minecraft:glass", stateAt(mark));
        assertEquals("minecraft:red_bed[facing=west,occupied=false,part=foot]", stateAt(RED_BED_FOOT));
    }

    @Test
    void mapCheckPassesTheGeneratedArenaAndFailsAMapWithOneBed() throws Exception {
        server = Main.boot();
        assertEquals("Arena built at 3000, 16, 3000. Use /bw tparena to spectate.", run("bw game start 2 1"));
        run("bw geometry");
        // The sub-list starts at this run's map= header, so it holds only the report that the
        // geometry command just printed.
        List<String> report = server.printed.subList(server.printed.indexOf("INFO map=generated scale=1.00 "
                + "centre=3000, 16, 3000 voidLevel=11 clearExtent=82"), server.printed.size());
        assertTrue(report.contains("INFO gold generators: 4 (centre radius 12), 0 outside it"));
        // No report line may start with FATAL or WARN; the message supplier prints the whole
        // report when one does.
        assertTrue(report.stream().noneMatch(line -> line.startsWith("FATAL") || line.startsWith("WARN")), report::toString);
        run("bw game stop");

        // A floor with a single bed on it: one team where two are asked for.
        class_3218 level = server.overworld();
        // A 5x5 floor one block under 500, 16, 500 (x and z from -2 to 2) with a single bed block
        // on it is saved with radius 16 and chosen, so a two-team start is refused.
        class_2338 at = new class_2338(500, 16, 500);
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) level.method_8652(at.method_10069(x, -1, z), class_2246.field_9979.method_9564(), 3);
        level.method_8652(at, class_2246.field_10069.method_9564(), 3);
        run("bw map save lonely 500 16 500 16");
        run("bw map lonely");
        // The refusal only points to /bw geometry; the report printed by that command then names
        // the cause.
        assertEquals("ERROR Map check failed - see /bw geometry.", run("bw game start 2 1"));
        run("bw geometry");
        assertTrue(server.printed.contains("FATAL expected 2 teams, map produced 1"));
    }

    @Test
    void aColoursFirstBedKeepsItsOwnFacingWhenASecondBedFacesAnotherWay() throws Exception {
        server = Main.boot();
        class_3218 level = server.overworld();
        // A 25x25 floor one block under 700, 30, 700, with x and z running from -12 to 12.
        class_2338 at = new class_2338(700, 30, 700);
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++) level.method_8652(at.method_10069(x, -1, z), class_2246.field_9979.method_9564(), 3);
        // Each row is colour, facing, the foot's x and z offset from the centre, then the head's
        // offset from the foot. Red gets an east-facing bed at -8, 0 and a north-facing one at -8,
        // 4; blue gets a west-facing bed at 8, 0.
        String[][] beds = {{"red", "east", "-8", "0", "1", "0"}, {"red", "north", "-8", "4", "0", "-1"},
                {"blue", "west", "8", "0", "-1", "0"}};
        for (String[] b : beds) {
            class_2338 foot = at.method_10069(Integer.parseInt(b[2]), 0, Integer.parseInt(b[3]));
            String bed = "minecraft:" + b[0] + "_bed[facing=" + b[1] + ",occupied=false,part=";
            level.method_8652(foot, parse(bed + "foot]"), 3);
            level.method_8652(foot.method_10069(Integer.parseInt(b[4]), 0, Integer.parseInt(b[5])), parse(bed + "head]"), 3);
        }
        run("bw map save twobeds 700 30 700 16");
        run("bw map twobeds");
        // The only check is that a two-team start succeeds, so red's second bed, facing another
        // way, does not break the map.
        assertEquals("Arena built at 3000, 16, 3000. Use /bw tparena to spectate.", run("bw game start 2 1"));
    }

    @Test
    void pathProbeDescribesBothEndsAndCountsNodes() throws Exception {
        server = Main.boot();
        // A two-team editor arena with no match, so the probe runs over the generated islands
        // alone.
        run("bw map edit 2");
        // From Red's spawn to its bronze generator, four blocks toward the centre: arrival one block short.
        class_2338 bronze = RED_ISLAND.method_10069(-4, 0, 0);
        // Arguments are start x y z, then goal x y z. A four-block distance from x 3044 to 3040
        // gives four nodes here.
        assertTrue(run("bw path 3044 16 3000 3040 16 3000").startsWith("path: 4 nodes in "));
        // Each end is printed with the blocks at, above and below it, plus its floor, passable and
        // standable flags.
        assertTrue(server.printed.contains("3044, 16, 3000: block=Air above=Air below=Sandstone floor=true "
                + "passable=true standable=true resolves=3044, 16, 3000"));
        assertTrue(server.printed.contains(bronze.method_23854() + ": block=Air above=Air below=Bricks "
                + "floor=true passable=true standable=true resolves=" + bronze.method_23854()));
        // Another level's navigator in the same tick reads its own (empty) level, not the overworld's memos.
        assertFalse(new Navigator(new class_3218(server)).isStandable(new class_2338(3044, 16, 3000)));
        // High above the centre there is nothing to stand on: no way at all.
        assertTrue(run("bw path 3000 100 3000 3000 17 3000").startsWith("path: 0 nodes in "));
    }

    @Test
    void aSchematicSavedAndLoadedGivesBackTheSameStates() throws Exception {
        server = Main.boot();
        class_3218 level = server.overworld();
        class_2338 a = new class_2338(100, 20, 100);
        String[] states = {
                "minecraft:purple_bed[facing=south,occupied=false,part=foot]",
                "minecraft:purple_bed[facing=south,occupied=true,part=head]",
                "minecraft:chest", "minecraft:air", "minecraft:stone_brick_slab", "purple_wool", "minecraft:oak_fence"};
        // Seven states go in a row along z from 100, 20, 100: two bed halves with different
        // properties, a chest, air, a slab, wool named without its namespace, and a fence.
        for (int i = 0; i < states.length; i++) level.method_8652(a.method_10069(0, 0, i), parse(states[i]), 3);
        File file = new File("maps", "roundtrip.schem");
        // The box asked for spans 4x4x11, but the file reports 1x1x7, the one column where the
        // seven states were placed, and it stays under 1 KB.
        assertEquals("1x1x7, 7 block states, 0 KB", Schematic.save(level, a, a.method_10069(3, 3, 10), file));

        Schematic loaded = Schematic.load(level, file);
        for (int i = 0; i < states.length; i++) {
            // Each block must come back equal both as a state and as the string the level gives
            // for the same position.
            assertEquals(parse(states[i]), loaded.stateAt(0, 0, i));
            assertEquals(stateAt(a.method_10069(0, 0, i)), loaded.nameAt(0, 0, i));
        }
    }

    @Test
    void aVersionTwoFileWithOtherTagsLoadsAndUnknownBlocksBecomeAir() throws Exception {
        server = Main.boot();
        // Sponge v2 as other tools write it: fields at the root, metadata with lists and long arrays.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            // Each tag follows the NBT layout: a type byte, a name written by writeUTF with its
            // two-byte length, then the payload. Type 10 opens a compound, and a 0 byte closes it.
            compound(out, "Schematic");
            // Types 2, 4, 12, 9, 6, 5 and 1 are short, long, long array, list, double, float and
            // byte. The loader has to step over each kind inside Metadata to reach Palette.
            tag(out, 2, "Width").writeShort(3);
            tag(out, 2, "Height").writeShort(1);
            tag(out, 2, "Length").writeShort(1);
            compound(out, "Metadata");
            tag(out, 4, "Date").writeLong(1L);
            // A long array is an int count, here 2, followed by that many longs.
            tag(out, 12, "Offsets").writeInt(2);
            out.writeLong(-1L);
            out.writeLong(7L);
            // A list is an element type (8, string), an int count, then the unnamed elements.
            tag(out, 9, "Authors").writeByte(8);
            out.writeInt(2);
            out.writeUTF("a");
            out.writeUTF("b");
            tag(out, 6, "Scale").writeDouble(1.5);
            tag(out, 5, "Angle").writeFloat(0.5f);
            tag(out, 1, "Flag").writeByte(1);
            // Closes Metadata.
            out.writeByte(0);
            compound(out, "Palette");
            // Palette maps each state string to an index: gold is 0, an unknown block is 1, and a
            // bed head whose properties are listed out of order is 2.
            tag(out, 3, "minecraft:gold_block").writeInt(0);
            tag(out, 3, "minecraft:no_such_block").writeInt(1);
            tag(out, 3, "minecraft:white_bed[part=head,facing=east]").writeInt(2);
            out.writeByte(0);
            // BlockData holds one palette index per block of this 3x1x1 volume, in x order: bed,
            // unknown, gold. Sponge's varint indices below 128 take one byte each.
            tag(out, 7, "BlockData").writeInt(3);
            out.write(new byte[]{2, 1, 0});
            // A list of one compound whose Pos is an int array (type 11) of three zeros. The first
            // end byte below closes that compound and the second closes the root.
            tag(out, 9, "BlockEntities").writeByte(10);
            out.writeInt(1);
            tag(out, 11, "Pos").writeInt(3);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeByte(0);
            out.writeByte(0);
        }
        Schematic schem = Schematic.load(server.overworld(), new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(3, schem.width);
        // The bed's properties match even though the palette lists them in another order.
        assertEquals(parse("white_bed[facing=east,part=head]"), schem.stateAt(0, 0, 0));
        // The unknown block at x 1 loads as air instead of failing the load.
        assertTrue(schem.stateAt(1, 0, 0).method_26215());
        assertEquals(class_2246.field_10205.method_9564(), schem.stateAt(2, 0, 0));
        // findAll reports the gold block at its position inside the schematic, x 2.
        assertEquals(List.of(new class_2338(2, 0, 0)), schem.findAll("minecraft:gold_block"));
    }

    /**
     * Writes a tag header and returns the stream, so the caller can chain the payload onto it.
     */
    private static DataOutputStream tag(DataOutputStream out, int type, String name) throws IOException {
        out.writeByte(type);
        out.writeUTF(name);
        return out;
    }

    /**
     * Opens a named compound; the caller writes its tags and then a closing 0 byte.
     */
    private static void compound(DataOutputStream out, String name) throws IOException {
        tag(out, 10, name);
    }
}
