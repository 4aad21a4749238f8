// Stand-in for Minecraft 1.20.1 ServerCommandSource: who runs a command, where, and with what permission.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** ServerCommandSource */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity, int level) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
    }

    /** The server console: permission 4, at world spawn, no entity. */
    public static class_2168 console(MinecraftServer server) {
        return new class_2168(server, server.overworld(), server.overworld().spawn(), null, 4);
    }

    /** A player (an op, permission 4) at its own position. */
    public static class_2168 of(class_3222 player, int level) {
        return new class_2168(player.field_13987.server(), player.method_51469(), player.method_19538(), player, level);
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer method_9211() { return server; }

    /**
     * Printed with an ERROR prefix; Minecraft sends the message styled red instead.
     */
    public void method_9213(class_2561 message) { tell("ERROR " + message.getString()); }

    public class_243 method_9222() { return position; }

    public class_3218 method_9225() { return world; }

    /**
     * broadcastToOps is ignored and the feedback always reaches this source, while Minecraft also
     * relays it to operators when true.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        tell(feedbackSupplier.get().getString());
    }

    public class_1297 method_9228() { return entity; }

    public boolean method_9259(int level) { return this.level >= level; }

    private void tell(String line) {
        server.print(entity == null ? line : "[to " + entity.method_5477().getString() + "] " + line);
    }
}
