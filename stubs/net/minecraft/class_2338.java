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

/** BlockPos */
public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) { super(x, y, z); }
    public class_2338 method_10062() { return null; }
    public long method_10063() { return 0; }
    public class_2338 method_10084() { return null; }
    public class_2338 method_10086(int distance) { return null; }
    public class_2338 method_10074() { return null; }
    public class_2338 method_10087(int distance) { return null; }
    public class_2338 method_10093(class_2350 direction) { return null; }
    public class_2338 method_10079(class_2350 direction, int distance) { return null; }
    public class_2338 method_10069(int x, int y, int z) { return null; }
    public class_2338 method_10081(class_2382 vec) { return null; }
    public class_2338 method_35830(int scale) { return null; }
    public static class_2338 method_49637(double x, double y, double z) { return null; }
    public static class_2338 method_49638(class_2374 pos) { return null; }
    /** BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339 method_10103(int x, int y, int z) { return null; }
    }
}
