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

/** Vec3i */
public class class_2382 {
    public class_2382(int x, int y, int z) {  }
    public int method_10263() { return 0; }
    public int method_10264() { return 0; }
    public int method_10260() { return 0; }
    public double method_10262(class_2382 vec) { return 0; }
    public int method_19455(class_2382 vec) { return 0; }
    public boolean method_19771(class_2382 vec, double distance) { return false; }
    public String method_23854() { return null; }
}
