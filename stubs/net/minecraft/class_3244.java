// Stand-in for Minecraft 1.20.1 ServerPlayNetworkHandler: ties a player to its connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** ServerPlayNetworkHandler */
public class class_3244 {
    private final MinecraftServer server;
    public final class_2535 connection;
    public final class_3222 player;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.field_13987 = this;
    }

    public MinecraftServer server() { return server; }

    public boolean hostConnected() { return connection.hostConnected; }

    /** Teleports the player (the client would be told). */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        // Unlike the real handler, no position packet is sent.
        player.method_5808(x, y, z, yaw, pitch);
    }
}
