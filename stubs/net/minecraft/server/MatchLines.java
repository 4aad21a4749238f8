// Stand-in host's console lines for a match: a player breaks or places a block, and the sidebar as a client sees it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_266;
import net.minecraft.class_267;
import net.minecraft.class_269;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7924;

public final class MatchLines {
    public static void register(Map<String, Main.HostLine> lines) {
        lines.put("break", (server, w) -> breakBlock(server, Main.player(server, w[1]), pos(w, 2)));
        lines.put("place", (server, w) -> place(server, Main.player(server, w[1]), pos(w, 2), w[5]));
        lines.put("sidebar", (server, w) -> sidebar(server));
    }

    static class_2338 pos(String[] w, int from) {
        return new class_2338(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /**
     * The player breaks the block as the server's interaction manager does: BEFORE may cancel it;
     * otherwise the block becomes air and AFTER fires. Returns whether it broke.
     */
    public static boolean breakBlock(MinecraftServer server, class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        String name = player.method_5477().getString();
        if (spectating(server, player)) return false;
        if (state.method_26215()) {
            server.print(name + " finds nothing to break at " + pos.method_23854());
            return false;
        }
        class_2586 blockEntity = world.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
            server.print(name + " could not break " + class_2259.method_9685(state) + " at " + pos.method_23854());
            return false;
        }
        // No drops or block break hooks run here, unlike the real interaction manager.
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        server.print(name + " broke " + class_2259.method_9685(state) + " at " + pos.method_23854());
        return true;
    }

    /**
     * The player places a block, as a block item does: only into a replaceable cell (air). The mod
     * knows it as player-built because it is not in the arena's snapshot of original blocks.
     */
    public static boolean place(MinecraftServer server, class_3222 player, class_2338 pos, String blockId)
            throws Exception {
        class_3218 world = player.method_51469();
        class_2680 state = class_2259.method_41957(world.method_45448(class_7924.field_41254), blockId, false).comp_622();
        String name = player.method_5477().getString();
        if (spectating(server, player)) return false;
        // Only air counts as free here; a real block item also replaces cells such as water or
        // tall grass.
        if (!world.method_8320(pos).method_26215()) {
            server.print(name + " cannot place at " + pos.method_23854() + ": "
                    + class_2259.method_9685(world.method_8320(pos)) + " is there");
            return false;
        }
        world.method_8652(pos, state, 11);
        server.print(name + " placed " + class_2259.method_9685(state) + " at " + pos.method_23854());
        return true;
    }

    /** A spectator cannot break or place blocks. */
    private static boolean spectating(MinecraftServer server, class_3222 player) {
        if (player.method_7325()) server.print(player.method_5477().getString() + " is a spectator and cannot change blocks");
        return player.method_7325();
    }

    /** Prints the sidebar's title and lines, highest score first, without colour codes (as shown). */
    public static void sidebar(MinecraftServer server) {
        class_269 board = server.method_3845();
        class_266 objective = board.objectiveIn(class_269.SIDEBAR_SLOT);
        if (objective == null) {
            server.print("sidebar: (none)");
            return;
        }
        List<class_267> scores = new ArrayList<>(board.method_1184(objective));
        scores.sort(Comparator.comparingInt(class_267::score).reversed().thenComparing(class_267::method_1129));
        server.print("sidebar: " + plain(objective.displayName().getString()));
        // A client shows at most 15 lines.
        for (class_267 score : scores.subList(0, Math.min(15, scores.size()))) {
            server.print("  " + plain(score.method_1129()) + "  " + score.score());
        }
    }

    static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
