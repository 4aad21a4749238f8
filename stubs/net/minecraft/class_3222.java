// Stand-in for Minecraft 1.20.1 ServerPlayerEntity: game mode, spawn point, teleports, the player tick
// (effects, item use, walking, picking up items) and death: a human who dies respawns at once as a new
// player at its spawn point, as the client's respawn click would make the server do.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;

/** ServerPlayerEntity */
public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    private final MinecraftServer server;
    private class_1934 gameMode = class_1934.field_9215;
    private class_2338 spawnPoint;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    /**
     * The player tick: hurt timers and attack charge count, then (alive) status effects and item use,
     * then (not a spectator) walking by the movement input and picking up touching items.
     */
    public void method_14226() {
        if (method_31481()) return;
        age++;
        if (field_6008 > 0) field_6008--;
        if (field_6235 > 0) field_6235--;
        tickAttackCharge();
        if (!method_5805()) return;
        tickEffectsAndItemUse();
        if (method_7325()) return;
        travel();
        pickUpItems();
    }

    public void method_14251(class_3218 targetWorld, double x, double y, double z, float yaw, float pitch) {
        world = targetWorld;
        method_5808(x, y, z, yaw, pitch);
    }

    /** Sets (or with null clears) where the player respawns. */
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced,
                             boolean sendMessage) {
        // The dimension, angle, forced flag and sendMessage are ignored; Minecraft keeps the first
        // three and can send a message.
        spawnPoint = pos;
    }

    public class_3218 method_51469() { return (class_3218) world; }

    /** Changes the game mode; false when it already was that one. */
    public boolean method_7336(class_1934 gameMode) {
        if (this.gameMode == gameMode) return false;
        this.gameMode = gameMode;
        return true;
    }

    public class_1934 gameMode() { return gameMode; }

    @Override
    public boolean method_7325() { return gameMode == class_1934.field_9219; }

    @Override
    public boolean isCreative() { return gameMode == class_1934.field_9220; }

    /** Drops the inventory; a human (on a host connection) then respawns at once. */
    @Override
    protected void onDeath(class_1282 source) {
        dropInventory();
        if (field_13987 != null && field_13987.hostConnected()) respawn();
    }

    /**
     * The respawn: a new player with the same profile, game mode and spawn point stands at the spawn
     * point (or world spawn); the connection moves to it, it replaces this one in the player list and
     * the world, and AFTER_RESPAWN fires.
     */
    private void respawn() {
        class_3218 level = method_51469();
        class_3222 fresh = new class_3222(server, level, profile());
        fresh.gameMode = gameMode;
        fresh.spawnPoint = spawnPoint;
        class_243 at = spawnPoint != null
                ? new class_243(spawnPoint.method_10263() + 0.5, spawnPoint.method_10264(), spawnPoint.method_10260() + 0.5)
                : level.spawn();
        fresh.method_5814(at.field_1352, at.field_1351, at.field_1350);
        new class_3244(server, field_13987.connection, fresh);
        server.method_3760().replace(this, fresh);
        method_31472();
        level.method_8649(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(this, fresh, false);
    }
}
