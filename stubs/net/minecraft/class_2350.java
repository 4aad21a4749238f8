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

/** Direction */
public enum class_2350 {
    field_11033, field_11043, field_11035, field_11039, field_11034;
    public int method_10148() { return 0; }
    public int method_10165() { return 0; }
    public class_2350 method_10153() { return null; }
    public class_2350 method_10160() { return null; }
    public class_2350 method_10170() { return null; }
    public class_2351 method_10166() { return null; }
    public static class_2350 method_10142(double x, double y, double z) { return null; }
    /** Direction.Axis */
    public static enum class_2351 {
        field_11048, field_11052, field_11051;
    }
    /** Direction.Type */
    public static enum class_2353 implements Iterable<class_2350> {
        field_11062;
        public java.util.Iterator<class_2350> iterator() { return null; }
    }
}
