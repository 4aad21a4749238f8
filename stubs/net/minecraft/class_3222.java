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

/** ServerPlayerEntity */
public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {  }
    public void method_14226() {  }
    public void method_14251(class_3218 targetWorld, double x, double y, double z, float yaw, float pitch) {  }
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {  }
    public class_3218 method_51469() { return null; }
    public boolean method_7336(class_1934 gameMode) { return false; }
}
