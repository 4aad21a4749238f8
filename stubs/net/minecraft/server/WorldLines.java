// Stand-in host's console line for the world: what block state stands at a position.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.class_2259;
import net.minecraft.class_2338;

public final class WorldLines {
    public static void register(Map<String, Main.HostLine> lines) {
        // block <x> <y> <z>: prints e.g. "3000, 16, 3000: minecraft:air"
        lines.put("block", (server, w) -> {
            class_2338 pos = MatchLines.pos(w, 1);
            server.print(pos.method_23854() + ": " + class_2259.method_9685(server.overworld().method_8320(pos)));
        });
    }
}
