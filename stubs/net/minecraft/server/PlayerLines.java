// Stand-in host's console lines for players: teleport one, hurt one, let one hit an entity, and print
// a player's inventory.
package net.minecraft.server;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_3222;

public final class PlayerLines {
    public static void register(Map<String, Main.HostLine> lines) {
        // tp <name> <x> <y> <z>
        lines.put("tp", (server, w) -> {
            class_3222 player = Main.player(server, w[1]);
            player.method_5859(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            server.print(String.format("Teleported %s to %.2f, %.2f, %.2f", w[1],
                    player.method_23317(), player.method_23318(), player.method_23321()));
        });
        // hurt <name> <amount>: generic damage
        lines.put("hurt", (server, w) -> {
            class_3222 player = Main.player(server, w[1]);
            boolean hurt = player.method_5643(player.method_48923().method_48830(), Float.parseFloat(w[2]));
            server.print(w[1] + (!hurt ? " took no damage"
                    : server.method_3760().method_14566(w[1]) != player ? " died and respawned"
                    : !player.method_5805() ? " died"
                    : String.format(" was hurt, health %.1f", player.method_6032())));
        });
        // attack <name> <target...>: that player hits the nearest entity with that name
        lines.put("attack", (server, w) -> {
            class_3222 player = Main.player(server, w[1]);
            String wanted = String.join(" ", Arrays.copyOfRange(w, 2, w.length));
            class_1297 target = nearestNamed(player, wanted);
            if (target == null) throw new IllegalArgumentException("no entity named " + wanted);
            // Unlike the real packet handler, no reach check is made first.
            player.method_7324(target);
            server.print(w[1] + " attacked " + wanted + (target instanceof net.minecraft.class_1309 living
                    ? String.format(", its health %.1f", living.method_6032()) : ""));
        });
        // inv <name>: every non-empty slot (0-35 main, 36-39 armour feet to head, 40 offhand)
        lines.put("inv", (server, w) -> {
            class_3222 player = Main.player(server, w[1]);
            class_1661 inventory = player.method_31548();
            StringBuilder text = new StringBuilder(w[1] + " (slot " + inventory.field_7545 + " selected):");
            boolean any = false;
            for (int i = 0; i < inventory.method_5439(); i++) {
                class_1799 stack = inventory.method_5438(i);
                if (stack.method_7960()) continue;
                text.append(any ? "," : "").append(' ').append(i).append(": ").append(stack);
                any = true;
            }
            server.print(any ? text.toString() : text + " empty");
        });
    }

    /** The entity nearest the player whose name, without formatting codes, is the one given. */
    static class_1297 nearestNamed(class_3222 player, String wanted) {
        double r = 256;
        class_238 around = new class_238(player.method_23317() - r, player.method_23318() - r, player.method_23321() - r,
                player.method_23317() + r, player.method_23318() + r, player.method_23321() + r);
        return player.method_37908().method_8333(player, around,
                        e -> MatchLines.plain(e.method_5477().getString()).equalsIgnoreCase(wanted))
                .stream()
                .min(Comparator.comparingDouble(e -> e.method_19538().method_1025(player.method_19538())))
                .orElse(null);
    }
}
