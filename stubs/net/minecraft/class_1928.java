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

/** GameRules */
public class class_1928 {
    public static final class_4313<class_4310> field_19396 = null;
    public static final class_4313<class_4310> field_19406 = null;
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) { return null; }
    /** GameRules.BooleanRule */
    public static class class_4310 extends class_1928.class_4315<class_1928.class_4310> {
        public void method_20758(boolean value, MinecraftServer server) {  }
    }
    /** GameRules.Key<T> */
    public static class class_4313<T extends class_1928.class_4315<T>> {
    }
    /** GameRules.Rule<T> */
    public static class class_4315<T extends class_1928.class_4315<T>> {
    }
}
