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

/** Blocks */
public class class_2246 {
    public static final class_2248 field_10033 = null;
    public static final class_2248 field_10034 = null;
    public static final class_2248 field_10056 = null;
    public static final class_2248 field_10069 = null;
    public static final class_2248 field_10085 = null;
    public static final class_2248 field_10093 = null;
    public static final class_2248 field_10104 = null;
    public static final class_2248 field_10115 = null;
    public static final class_2248 field_10120 = null;
    public static final class_2248 field_10124 = null;
    public static final class_2248 field_10131 = null;
    public static final class_2248 field_10141 = null;
    public static final class_2248 field_10153 = null;
    public static final class_2248 field_10170 = null;
    public static final class_2248 field_10174 = null;
    public static final class_2248 field_10205 = null;
    public static final class_2248 field_10234 = null;
    public static final class_2248 field_10292 = null;
    public static final class_2248 field_10294 = null;
    public static final class_2248 field_10314 = null;
    public static final class_2248 field_10340 = null;
    public static final class_2248 field_10356 = null;
    public static final class_2248 field_10361 = null;
    public static final class_2248 field_10423 = null;
    public static final class_2248 field_10431 = null;
    public static final class_2248 field_10437 = null;
    public static final class_2248 field_10446 = null;
    public static final class_2248 field_10459 = null;
    public static final class_2248 field_10467 = null;
    public static final class_2248 field_10471 = null;
    public static final class_2248 field_10490 = null;
    public static final class_2248 field_10503 = null;
    public static final class_2248 field_10514 = null;
    public static final class_2248 field_10527 = null;
    public static final class_2248 field_10552 = null;
    public static final class_2248 field_10561 = null;
    public static final class_2248 field_10610 = null;
    public static final class_2248 field_10620 = null;
    public static final class_2248 field_10621 = null;
    public static final class_2248 field_16541 = null;
    public static final class_2248 field_23868 = null;
    public static final class_2248 field_28888 = null;
    public static final class_2248 field_9978 = null;
    public static final class_2248 field_9979 = null;
}
