// Stand-in for Minecraft 1.20.1's MinecraftServer: one overworld, a player manager, a scoreboard,
// and the tick loop that fires Fabric's END_SERVER_TICK. No mixins are applied to it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer {
    /** The last 100 ticks' lengths in nanoseconds. */
    public final long[] field_4573 = new long[100];
    /** Every line the host printed, in order (the console shows them too). */
    public final List<String> printed = new ArrayList<>();
    /** Lines typed on the console, run on the tick thread. */
    public final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    public boolean echo = true;
    public int ticks;
    private final class_3218 overworld;
    private final class_3324 playerManager;
    private final class_2995 scoreboard = new class_2995();
    private boolean running = true;

    public MinecraftServer() {
        overworld = new class_3218(this);
        playerManager = new class_3324(this);
    }

    public Iterable<class_3218> method_3738() { return List.of(overworld); }

    public class_3218 overworld() { return overworld; }

    public class_3324 method_3760() { return playerManager; }

    public class_2995 method_3845() { return scoreboard; }

    /** Prints one line on the console, as the dedicated server's log does. */
    public void print(String line) {
        printed.add(line);
        if (echo) System.out.println(line);
    }

    /** One server tick: the world's entities, the joined humans' player tick, then END_SERVER_TICK. */
    public void tick() {
        long start = System.nanoTime();
        // Only entities tick; a real world also ticks blocks, weather and time.
        overworld.tickEntities();
        for (class_3222 player : new ArrayList<>(playerManager.method_14571())) {
            if (player.field_13987 != null && player.field_13987.hostConnected()) player.method_14226();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        field_4573[ticks % field_4573.length] = System.nanoTime() - start;
        ticks++;
    }

    public void stop() { running = false; }

    /** The run loop: a tick every 50 ms; console lines run on this thread between ticks. */
    protected void method_29741() {
        long next = System.currentTimeMillis();
        while (running) {
            tick();
            next += 50L;
            long wait;
            while (running && (wait = next - System.currentTimeMillis()) > 0) {
                String line;
                try {
                    line = input.poll(wait, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                if (line != null) Main.handle(this, line);
            }
            if (next < System.currentTimeMillis() - 1000) next = System.currentTimeMillis();
        }
    }

    public void run() { method_29741(); }
}
