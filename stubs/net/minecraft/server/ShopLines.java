// Stand-in host's console lines for screens: a player right-clicks an entity (`use`) and clicks a
// slot of its open screen (`click`), as the client's packets would make the server do.
package net.minecraft.server;

import java.util.Arrays;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1713;
import net.minecraft.class_3222;
import net.minecraft.class_3966;

public final class ShopLines {
    public static void register(Map<String, Main.HostLine> lines) {
        // use <name> <entity name...>: right-click the nearest entity with that name
        lines.put("use", (server, w) -> {
            class_3222 player = Main.player(server, w[1]);
            String wanted = String.join(" ", Arrays.copyOfRange(w, 2, w.length));
            class_1297 target = PlayerLines.nearestNamed(player, wanted);
            if (target == null) throw new IllegalArgumentException("no entity named " + wanted);
            // Fires the callback directly, without the reach check the real packet handler makes.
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
}
