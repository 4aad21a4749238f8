// Stand-in host's console lines for screens: a player right-clicks an entity (`use`) and clicks a
// slot of its open screen (`click`), as the client's packets would make the server do.
package net.minecraft.server;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1713;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.class_3966;

public final class ShopLines {
    /** How far from the player `use` looks for the named entity. */
    private static final double SEARCH = 256;

    private ShopLines() {}

    public static void register(Map<String, Main.HostLine> lines) {
        // use <name> <entity name...>: right-click the nearest entity with that name
        lines.put("use", (server, w) -> {
            class_3222 player = Main.player(server, w[1]);
            String wanted = String.join(" ", Arrays.copyOfRange(w, 2, w.length));
            class_1297 target = nearestNamed(player, wanted);
            if (target == null) throw new IllegalArgumentException("no entity named " + wanted);
            UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808,
                    target, new class_3966());
        });
        // click <name> <slot> [shift]: a click on a slot of the player's open screen
        lines.put("click", (server, w) -> {
            class_3222 player = Main.player(server, w[1]);
            boolean shift = w.length > 3 && w[3].equals("shift");
            player.field_7512.method_7593(Integer.parseInt(w[2]), 0,
                    shift ? class_1713.field_7794 : class_1713.field_7790, player);
        });
    }

    /** The entity nearest the player whose name, without formatting codes, is the one given. */
    private static class_1297 nearestNamed(class_3222 player, String wanted) {
        class_238 around = new class_238(player.method_23317() - SEARCH, player.method_23318() - SEARCH,
                player.method_23321() - SEARCH, player.method_23317() + SEARCH,
                player.method_23318() + SEARCH, player.method_23321() + SEARCH);
        return player.method_37908().method_8333(player, around,
                        e -> e.method_5477().getString().replaceAll("§.", "").equalsIgnoreCase(wanted))
                .stream()
                .min(Comparator.comparingDouble(e -> e.method_19538().method_1025(player.method_19538())))
                .orElse(null);
    }
}
