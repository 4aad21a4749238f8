package com.callanix.bot;

import com.callanix.combat.CombatSettings;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.class_1934;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/** Spawns bot bodies through the same ServerPlayer pipeline real players use. */
public final class FakePlayerFactory {

    private FakePlayerFactory() {}

    public static UUID botUuid(String name) {
        // The same name always gives the same UUID, which is what isBotProfile checks for.
        return UUID.nameUUIDFromBytes(("CallaNixBot:" + name).getBytes());
    }

    /** True only for players whose UUID was derived from their name by this class. */
    public static boolean isBotProfile(class_3222 player) {
        return botUuid(player.method_5477().getString()).equals(player.method_5667());
    }

    public static class_3222 spawn(MinecraftServer server, class_3218 level,
                                   String name, double x, double y, double z) {
        UUID uuid = botUuid(name);
        GameProfile profile = new GameProfile(uuid, name);

        class_3222 player = new class_3222(server, level, profile);

        // minimal fake connection so the normal player-list machinery works
        class_2535 connection = new class_2535(class_2598.field_11941);
        // Creating the handler attaches it to the player, so the object itself does not need to be
        // kept.
        new class_3244(server, connection, player);

        // position the player before it joins the player list
        player.method_5814(x, y, z);

        // Joining the player list can move the player, so the position is set again afterwards.
        server.method_3760().method_14570(connection, player);
        player.method_14251(level, x, y, z, 0.0F, 0.0F);
        player.method_5814(x, y, z);

        // game-relevant state
        player.method_7336(class_1934.field_9215);
        player.method_5684(false);
        player.method_6033(20.0f);
        player.method_7344().method_7580(20);
        player.method_31548().method_5448();

        // clear leftover velocity and fall distance
        player.method_18800(0.0, 0.0, 0.0);
        // Clearing the fall distance stops a fall from before the spawn from doing damage on first
        // landing.
        player.field_6017 = 0.0f;

        CombatSettings.apply(player);
        return player;
    }
}
