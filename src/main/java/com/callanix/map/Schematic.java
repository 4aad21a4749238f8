/*
 * Loads Sponge schematic files into a grid of palette indices and saves world regions in the same
 * layout. load accepts both the v3 layout, with fields under a Schematic tag and blocks under
 * Blocks, and the v2 layout with fields at the root; it resolves each palette key to a block state
 * through the level's block registry, then unpacks the varint data into one int per block.
 * stateAt, nameAt, findAllWhere and paste all read that array through indexOf, whose y, z, x order
 * matches the nested loops of both load's data and save's writer. save trims a region to its
 * non-air bounds and writes the palette and varints under a v3 root.
 */
package com.callanix.map;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_155;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

/**
 * Reads and writes Sponge schematic files (.schem).
 *
 * Reading goes through {@link #stateAt}: the block data array plus the palette gives the full blockstate,
 * and a block that cannot be parsed becomes air rather than an error.
 *
 * Writing produces the same format the loader understands.
 */
public final class Schematic {

    /**
     * Dimensions in blocks; their product is the length of blocks.
     */
    public final int width;
    public final int height;
    public final int length;

    /** Per-block palette index, y-major: index = (y * length + z) * width + x. */
    private final int[] blocks;
    /**
     * Indexed by palette id; an id that no key in the file uses leaves a null slot, which stateAt
     * reads as air.
     */
    private final class_2680[] palette;
    /** Per-index palette key as written in the file, so blocks can be recognised without resolving blockstates. */
    private final String[] paletteNames;

    /**
     * The arrays are kept as given; only load builds instances.
     */
    private Schematic(int width, int height, int length, int[] blocks, class_2680[] palette, String[] paletteNames) {
        this.width = width;
        this.height = height;
        this.length = length;
        this.blocks = blocks;
        this.palette = palette;
        this.paletteNames = paletteNames;
    }

    /**
     * try-with-resources closes the stream even when parsing throws.
     */
    public static Schematic load(class_3218 level, File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return load(level, in);
        }
    }

    public static Schematic load(class_3218 level, InputStream stream) throws Exception {
        class_2487 root = class_2507.method_10629(stream);
        // Sponge v3 wraps everything in a "Schematic" tag; v2 puts the fields at the root.
        class_2487 sch = root.method_10545("Schematic") ? root.method_10562("Schematic") : root;

        // The sizes are stored as NBT shorts; masking with 0xFFFF reads them unsigned, so a stored
        // -25536 becomes 40000 rather than a negative size.
        int width  = sch.method_10568("Width") & 0xFFFF;
        int height = sch.method_10568("Height") & 0xFFFF;
        int length = sch.method_10568("Length") & 0xFFFF;

        class_2487 container = sch.method_10545("Blocks") ? sch.method_10562("Blocks") : sch;
        class_2487 paletteTag = container.method_10562("Palette");
        // v3 names the array Data and v2 names it BlockData.
        byte[] data = container.method_10545("Data")
                ? container.method_10547("Data") : container.method_10547("BlockData");

        int paletteEntries = paletteTag.method_10541().size();
        int maxId = 0;
        for (String key : paletteTag.method_10541()) {
            int id = paletteTag.method_10550(key);
            // Ids are checked against the entry count, so the arrays below never outgrow the
            // palette; if two keys share an id, the key iterated last wins and some lower id stays
            // null.
            if (id < 0 || id >= paletteEntries) {
                throw new IllegalArgumentException("palette index " + id + " out of range for " + paletteEntries + " entries");
            }
            maxId = Math.max(maxId, id);
        }
        class_2680[] palette = new class_2680[maxId + 1];
        String[] paletteNames = new String[maxId + 1];
        class_7225<class_2248> blockLookup = level.method_45448(class_7924.field_41254);
        for (String key : paletteTag.method_10541()) {
            int id = paletteTag.method_10550(key);
            paletteNames[id] = key;
            class_2680 state;
            try {
                // Parses the whole key, properties included, against blockLookup; any key it
                // rejects falls to the air fallback below.
                state = class_2259.method_41957(blockLookup, key, false).comp_622();
            } catch (Exception e) {
                // Unknown block: treat as air rather than fail.
                state = class_2246.field_10124.method_9564();
            }
            palette[id] = state;
        }

        // Unpack the varint stream into per-block palette indices.
        // Every block takes at least one byte of block data.
        long volume = (long) width * height * length;
        // Checking volume against data.length before the cast also guarantees volume fits in an
        // int, since an array length cannot exceed Integer.MAX_VALUE.
        if (volume > data.length) {
            throw new IllegalArgumentException("block data too short for " + width + "x" + height + "x" + length);
        }
        int total = (int) volume;
        int[] blocks = new int[total];
        int cursor = 0;
        for (int i = 0; i < total; i++) {
            int value = 0, shift = 0;
            byte current;
            do {
                // shift may be 0, 7, 14, 21 or 28, so a value takes at most five bytes; running
                // off the end or a sixth continuation byte is rejected.
                if (cursor >= data.length || shift > 28) {
                    throw new IllegalArgumentException("malformed block data at block " + i);
                }
                current = data[cursor++];
                // Example: bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300. Values are
                // stored without a palette check; stateAt and nameAt map out-of-range ids to air.
                value |= (current & 0x7F) << shift;
                shift += 7;
            } while ((current & 0x80) != 0);
            blocks[i] = value;
        }
        // Bytes left over after the last block are ignored.
        return new Schematic(width, height, length, blocks, palette, paletteNames);
    }

    /**
     * Saves a region of the world as a Sponge v3 schematic.
     *
     * Captures blockstates but not block entities. Air blocks inside the trimmed bounds are stored.
     */
    public static String save(class_3218 level, class_2338 corner1, class_2338 corner2, File out) throws Exception {
        // Corners may come in any order; the min/max pairs form an inclusive box.
        int minX = Math.min(corner1.method_10263(), corner2.method_10263());
        int minY = Math.min(corner1.method_10264(), corner2.method_10264());
        int minZ = Math.min(corner1.method_10260(), corner2.method_10260());
        int maxX = Math.max(corner1.method_10263(), corner2.method_10263());
        int maxY = Math.max(corner1.method_10264(), corner2.method_10264());
        int maxZ = Math.max(corner1.method_10260(), corner2.method_10260());
        // Trim the selection to the bounding box of the non-air blocks in it.
        int tMinX = Integer.MAX_VALUE, tMinY = Integer.MAX_VALUE, tMinZ = Integer.MAX_VALUE;
        int tMaxX = Integer.MIN_VALUE, tMaxY = Integer.MIN_VALUE, tMaxZ = Integer.MIN_VALUE;
        class_2338.class_2339 scan = new class_2338.class_2339();
        for (int y = minY; y <= maxY; y++)
            for (int z = minZ; z <= maxZ; z++)
                for (int x = minX; x <= maxX; x++) {
                    if (level.method_8320(scan.method_10103(x, y, z)).method_26215()) continue;
                    if (x < tMinX) tMinX = x; if (y < tMinY) tMinY = y; if (z < tMinZ) tMinZ = z;
                    if (x > tMaxX) tMaxX = x; if (y > tMaxY) tMaxY = y; if (z > tMaxZ) tMaxZ = z;
                }
        // With no non-air block the minimums stay at Integer.MAX_VALUE and the maximums at
        // Integer.MIN_VALUE, which this comparison detects.
        if (tMaxX < tMinX) throw new IllegalStateException("nothing built in that region");
        minX = tMinX; minY = tMinY; minZ = tMinZ;
        maxX = tMaxX; maxY = tMaxY; maxZ = tMaxZ;

        int width = maxX - minX + 1, height = maxY - minY + 1, length = maxZ - minZ + 1;
        // Insertion order gives each key an id equal to its position, so ids run 0, 1, 2 in the
        // order states first appear, and the state at the trimmed minimum corner gets id 0.
        Map<String, Integer> palette = new LinkedHashMap<>();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++)
            for (int z = 0; z < length; z++)
                for (int x = 0; x < width; x++) {
                    class_2680 state = level.method_8320(scan.method_10103(minX + x, minY + y, minZ + z));
                    String key = class_2259.method_9685(state);
                    Integer id = palette.get(key);
                    if (id == null) { id = palette.size(); palette.put(key, id); }
                    // Palette indices are written as varints.
                    int v = id;
                    // Example: 300 writes 300 & 127 | 128 = 0xAC, shifts to 2, then writes 0x02,
                    // the inverse of the loop in load.
                    while ((v & -128) != 0) { data.write(v & 127 | 128); v >>>= 7; }
                    data.write(v);
                }

        class_2487 paletteTag = new class_2487();
        for (var entry : palette.entrySet()) paletteTag.method_10569(entry.getKey(), entry.getValue());
        class_2487 blocks = new class_2487();
        blocks.method_10566("Palette", paletteTag);
        blocks.method_10570("Data", data.toByteArray());

        class_2487 sch = new class_2487();
        sch.method_10569("Version", 3);
        // DataVersion comes from the running game, so each file records the version it was saved
        // with.
        sch.method_10569("DataVersion", class_155.method_16673().method_37912().method_38494());
        sch.method_10575("Width", (short) width);
        sch.method_10575("Height", (short) height);
        sch.method_10575("Length", (short) length);
        // Offset is always written as zero; load does not read it.
        sch.method_10539("Offset", new int[] { 0, 0, 0 });
        sch.method_10566("Blocks", blocks);
        class_2487 root = new class_2487();
        root.method_10566("Schematic", sch);

        // Creates missing parent directories; a bare file name has no parent and skips this.
        File parent = out.getParentFile();
        if (parent != null) parent.mkdirs();
        class_2507.method_30614(root, out);
        // The size is read back from the written file and shown in kilobytes rounded to a whole
        // number.
        return String.format("%dx%dx%d, %d block states, %.0f KB",
                width, height, length, palette.size(), out.length() / 1024.0);
    }

    /**
     * Callers must keep 0 <= x < width, 0 <= y < height and 0 <= z < length; e.g. width 10 and
     * length 5 map (3, 2, 1) to (2 * 5 + 1) * 10 + 3 = 113.
     */
    private int indexOf(int x, int y, int z) {
        return (y * length + z) * width + x;
    }

    public class_2680 stateAt(int x, int y, int z) {
        int id = blocks[indexOf(x, y, z)];
        // Null or out-of-range ids read as air, so a damaged palette yields air rather than an
        // exception.
        return id < 0 || id >= palette.length || palette[id] == null ? class_2246.field_10124.method_9564() : palette[id];
    }

    public String nameAt(int x, int y, int z) {
        int id = blocks[indexOf(x, y, z)];
        // Returns the raw key with any blockstate properties, using the same fallback to air.
        return id < 0 || id >= paletteNames.length || paletteNames[id] == null ? "minecraft:air" : paletteNames[id];
    }

    /** Removes a block's blockstate suffix: "minecraft:red_bed[facing=south]" -> "minecraft:red_bed". */
    private static String baseId(String name) {
        int bracket = name.indexOf('[');
        return bracket < 0 ? name : name.substring(0, bracket);
    }

    /** Every position whose block id, without blockstate properties, equals {@code blockId}. */
    public List<class_2338> findAll(String blockId) {
        // Exact equality after properties are stripped, so "minecraft:red_bed" matches red beds of
        // any facing but no other colour.
        return findAllWhere(blockId::equals);
    }

    /**
     * Returned positions are relative to the schematic's own corner, listed in y, z, x order.
     */
    public List<class_2338> findAllWhere(Predicate<String> idMatcher) {
        List<class_2338> out = new ArrayList<>();
        // Resolve the palette to booleans once rather than testing every block.
        Map<Integer, Boolean> match = new HashMap<>();
        // Block values with no entry in match, such as out-of-range ids, give null and so never
        // match.
        for (int id = 0; id < paletteNames.length; id++) {
            match.put(id, paletteNames[id] != null && idMatcher.test(baseId(paletteNames[id])));
        }
        for (int y = 0; y < height; y++)
            for (int z = 0; z < length; z++)
                for (int x = 0; x < width; x++)
                    if (Boolean.TRUE.equals(match.get(blocks[indexOf(x, y, z)]))) out.add(new class_2338(x, y, z));
        return out;
    }

    /** Writes every non-air block at {@code origin + offset}. Returns the number placed. */
    public int paste(class_3218 level, class_2338 origin) {
        // One mutable cursor is reused for every write.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int placed = 0;
        for (int y = 0; y < height; y++)
            for (int z = 0; z < length; z++)
                for (int x = 0; x < width; x++) {
                    class_2680 state = stateAt(x, y, z);
                    // Air is skipped, so pasting never clears blocks already in the world, and
                    // placed counts only the non-air writes.
                    if (state.method_26215()) continue;
                    cursor.method_10103(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);
                    level.method_8652(cursor, state, 2);
                    placed++;
                }
        return placed;
    }
}
