// Stand-in for Minecraft 1.20.1 ServerWorld: the server's one world, its entity tick, time of day,
// weather and forced chunks.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;

/** ServerWorld */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215();
    private final Set<Long> forcedChunks = new HashSet<>();
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;

    public class_3218(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** Where the console stands and players join. */
    public class_243 spawn() { return new class_243(0.5, 64, 0.5); }

    /**
     * Ticks every entity in the world once (players' movement is their player tick), then forgets the
     * ones that were removed.
     */
    public void tickEntities() {
        for (class_1297 e : new ArrayList<>(entities)) {
            if (!e.method_31481() && !(e instanceof class_3222)) e.tick();
        }
        entities.removeIf(class_1297::method_31481);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<class_3222> method_18456() { return (List<class_3222>) super.method_18456(); }

    /** Marks a chunk forced (or not); true when that changed something. */
    public boolean method_17988(int x, int z, boolean forced) {
        long key = (long) x << 32 | (z & 0xFFFFFFFFL);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /**
     * Both durations are ignored here; Minecraft stores them, so its weather later changes on its
     * own.
     */
    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public void method_29199(long timeOfDay) { this.timeOfDay = timeOfDay; }

    public class_3215 method_14178() { return chunkManager; }
}
