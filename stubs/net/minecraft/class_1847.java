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

/** Potions */
public class class_1847 {
    public static final class_1842 field_8963 = null;
    public static final class_1842 field_8978 = null;
    public static final class_1842 field_8979 = null;
    public static final class_1842 field_8980 = null;
    public static final class_1842 field_8987 = null;
    public static final class_1842 field_8997 = null;
    public static final class_1842 field_9005 = null;
}
