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

/** BlockArgumentParser */
public class class_2259 {
    public static class_7211 method_41957(class_7225<class_2248> registryWrapper, String string, boolean allowSnbt) throws CommandSyntaxException { return null; }
    public static String method_9685(class_2680 state) { return null; }
    /** BlockArgumentParser.BlockResult (record) */
    public static class class_7211 {
        public class_2680 comp_622() { return null; }
    }
}
