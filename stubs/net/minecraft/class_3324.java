// Stand-in for Minecraft 1.20.1 PlayerManager: the list of online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

/** PlayerManager */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public class_3222 method_14566(String name) {
        // Matches the name case-sensitively, unlike the real manager, which ignores case.
        for (class_3222 p : players) if (p.method_5477().getString().equals(name)) return p;
        return null;
    }

    /** A player joins: into the list and into its world. */
    public void method_14570(class_2535 connection, class_3222 player) {
        players.add(player);
        player.method_51469().method_8649(player);
    }

    public List<class_3222> method_14571() { return players; }

    public void method_14611(class_3222 player) {
        players.remove(player);
        player.method_31472();
    }

    /** A respawned player takes the old one's place in the list. */
    public void replace(class_3222 old, class_3222 fresh) {
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, fresh);
        else players.add(fresh);
    }

    public void method_43514(class_2561 message, boolean overlay) {
        server.print((overlay ? "[action bar to all] " : "[broadcast] ") + message.getString());
    }
}
