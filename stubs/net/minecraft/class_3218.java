// Stand-in for Minecraft 1.20.1 (intermediary names): only what com.callanix calls.
package net.minecraft;

import java.io.*;
import java.util.*;
import java.util.function.*;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.*;
import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;
import net.minecraft.server.MinecraftServer;
import net.minecraft.*;

/** ServerWorld */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** Where the console stands and players join. */
    public class_243 spawn() { return new class_243(0.5, 64, 0.5); }

    /** Ticks every entity in the world once (players' movement is their player tick). */
    public void tickEntities() {}

    public List<class_3222> method_18456() { return null; }
    public boolean method_17988(int x, int z, boolean forced) { return false; }
    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {  }
    public void method_29199(long timeOfDay) {  }
    public class_3215 method_14178() { return null; }
}
