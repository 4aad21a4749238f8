// Stand-in for Minecraft 1.20.1 World: blocks by position from y -64 to 319 (air where nothing was set),
// chests' block entities, the entities in it, game rules, and a raycast over block collision shapes.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/** World (members of BlockView, EntityView, WorldAccess, ModifiableWorld, HeightLimitView, WorldView folded in) */
public class class_1937 implements class_1922, class_4538 {
    /** The overworld's key. */
    public static final class_5321<class_1937> OVERWORLD = new class_5321<>("minecraft:overworld");
    private static final int BOTTOM = -64;
    private static final int TOP = 320;

    public final boolean field_9236 = false;
    /** Blocks in 16x16x16 sections keyed by section coordinates; a null cell is air. */
    private final Map<Long, class_2680[]> sections = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    /** Entities in the order they were added; removed ones are dropped by the entity tick. */
    protected final List<class_1297> entities = new ArrayList<>();
    private final class_1928 gameRules = new class_1928();

    public class_2680 method_8320(class_2338 pos) {
        class_2680[] section = section(pos, false);
        class_2680 state = section == null ? null : section[index(pos)];
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    /** Non-removed entities other than {@code except} whose box meets {@code box} and that pass the predicate. */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e != except && inside(e, box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (entityClass.isInstance(e) && inside(e, box) && predicate.test(entityClass.cast(e))) out.add(entityClass.cast(e));
        }
        return out;
    }

    /** Entities of a class in a box, spectators left out. */
    public <T extends class_1297> List<T> method_18467(Class<T> entityClass, class_238 box) {
        return method_8390(entityClass, box, e -> !e.method_7325());
    }

    /** The world's players (not removed). */
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 player && !e.method_31481()) out.add(player);
        }
        return out;
    }

    /** Sounds reach nobody: the stand-in has no clients. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {  }

    public class_1928 method_8450() { return gameRules; }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    /**
     * Sets the state at a position (the flags only matter to clients); false outside the height limits or
     * when it was already that state. A chest gets its block entity; a block that is changed loses its own.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // No neighbour or shape updates happen here, whatever the flags, unlike Minecraft.
        class_2680[] section = section(pos, !state.method_26215());
        if (section == null) return false; // outside the height limits, or air where all is air
        int i = index(pos);
        class_2680 old = section[i] == null ? class_2246.field_10124.method_9564() : section[i];
        if (old.equals(state)) return false;
        section[i] = state.method_26215() ? null : state;
        if (old.method_26204() != state.method_26204()) {
            class_2338 key = pos.method_10062();
            blockEntities.remove(key);
            if (state.method_26204().blockEntity != null) blockEntities.put(key, state.method_26204().blockEntity.get());
        }
        return true;
    }

    /** The breaking-crack overlay is drawn by clients only: nothing to do. */
    public void method_8517(int entityId, class_2338 pos, int progress) {  }

    public boolean method_8649(class_1297 entity) {
        // An entity that is already here still gives true, whereas Minecraft's server world gives
        // false for a duplicate.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Turns the block to air (nothing drops, no break events fire); false when it was air already. */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity) {
        if (method_8320(pos).method_26215()) return false;
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /**
     * Walks the cells the segment from start to end passes through; the first whose collision box the
     * segment meets is a block hit there, otherwise a miss at the end's cell.
     */
    public class_3965 method_17742(class_3959 context) {
        class_243 a = context.start, b = context.end;
        double dx = b.field_1352 - a.field_1352, dy = b.field_1351 - a.field_1351, dz = b.field_1350 - a.field_1350;
        int x = (int) Math.floor(a.field_1352), y = (int) Math.floor(a.field_1351), z = (int) Math.floor(a.field_1350);
        class_2338 end = class_2338.method_49638(b);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tMaxX = boundary(a.field_1352, x, dx), tMaxY = boundary(a.field_1351, y, dy), tMaxZ = boundary(a.field_1350, z, dz);
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        while (true) {
            class_2338 cell = new class_2338(x, y, z);
            class_238 box = method_8320(cell).method_26220(this, cell).box();
            if (box != null && segmentMeets(a, dx, dy, dz, box.offset(x, y, z))) {
                return new class_3965(class_239.class_240.field_1332, cell);
            }
            if (cell.equals(end)) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return new class_3965(class_239.class_240.field_1333, end);
    }

    /** Fraction of the ray at which it first crosses a cell boundary along one axis. */
    private static double boundary(double from, int cell, double delta) {
        if (delta > 0) return (cell + 1 - from) / delta;
        if (delta < 0) return (from - cell) / -delta;
        return Double.POSITIVE_INFINITY;
    }

    /** Whether the segment start + t * (dx, dy, dz), t in [0, 1], meets the box. */
    private static boolean segmentMeets(class_243 start, double dx, double dy, double dz, class_238 box) {
        double[] range = {0, 1};
        return clip(start.field_1352, dx, box.minX, box.maxX, range)
                && clip(start.field_1351, dy, box.minY, box.maxY, range)
                && clip(start.field_1350, dz, box.minZ, box.maxZ, range);
    }

    private static boolean clip(double from, double delta, double min, double max, double[] range) {
        if (delta == 0) return from >= min && from <= max;
        double t1 = (min - from) / delta, t2 = (max - from) / delta;
        range[0] = Math.max(range[0], Math.min(t1, t2));
        range[1] = Math.min(range[1], Math.max(t1, t2));
        return range[0] <= range[1];
    }

    public class_5321<class_1937> method_27983() { return OVERWORLD; }

    public int method_31600() { return TOP; }

    public int method_31607() { return BOTTOM; }

    /** The lookup of blocks by id (the only registry the mod asks for). */
    @SuppressWarnings("unchecked")
    public <T> class_7225<T> method_45448(class_5321<? extends class_2378<? extends T>> registryRef) {
        // Any registry but blocks throws here, whereas Minecraft's world serves every registry.
        if ((Object) registryRef != class_7924.field_41254) throw new IllegalArgumentException("no registry " + registryRef);
        class_7225<class_2248> blocks = id -> Optional.ofNullable(class_2246.byId(id));
        return (class_7225<T>) blocks;
    }

    private static boolean inside(class_1297 e, class_238 box) {
        if (e.method_31481()) return false;
        class_238 own = e.method_5829();
        return own != null && own.method_994(box);
    }

    /** The section holding a position (made when {@code create}); null outside the height limits. */
    private class_2680[] section(class_2338 pos, boolean create) {
        if (pos.method_10264() < BOTTOM || pos.method_10264() >= TOP) return null;
        long key = ((long) (pos.method_10263() >> 4) & 0x3FFFFFL) << 42 | ((long) (pos.method_10260() >> 4) & 0x3FFFFFL) << 20
                | ((long) (pos.method_10264() >> 4) & 0xFFFFFL);
        class_2680[] section = sections.get(key);
        if (section == null && create) {
            section = new class_2680[4096];
            sections.put(key, section);
        }
        return section;
    }

    private static int index(class_2338 pos) {
        return (pos.method_10264() & 15) << 8 | (pos.method_10260() & 15) << 4 | (pos.method_10263() & 15);
    }
}
