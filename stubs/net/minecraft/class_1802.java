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

/** Items */
public class class_1802 {
    public static final class_1792 field_17534 = null;
    public static final class_1792 field_19044 = null;
    public static final class_1792 field_19047 = null;
    public static final class_1792 field_19048 = null;
    public static final class_1792 field_19050 = null;
    public static final class_1792 field_19051 = null;
    public static final class_1792 field_19055 = null;
    public static final class_1792 field_19057 = null;
    public static final class_1792 field_19058 = null;
    public static final class_1792 field_20384 = null;
    public static final class_1792 field_20399 = null;
    public static final class_1792 field_8058 = null;
    public static final class_1792 field_8091 = null;
    public static final class_1792 field_8102 = null;
    public static final class_1792 field_8103 = null;
    public static final class_1792 field_8107 = null;
    public static final class_1792 field_8121 = null;
    public static final class_1792 field_8229 = null;
    public static final class_1792 field_8261 = null;
    public static final class_1792 field_8267 = null;
    public static final class_1792 field_8279 = null;
    public static final class_1792 field_8280 = null;
    public static final class_1792 field_8370 = null;
    public static final class_1792 field_8371 = null;
    public static final class_1792 field_8387 = null;
    public static final class_1792 field_8403 = null;
    public static final class_1792 field_8463 = null;
    public static final class_1792 field_8523 = null;
    public static final class_1792 field_8528 = null;
    public static final class_1792 field_8570 = null;
    public static final class_1792 field_8574 = null;
    public static final class_1792 field_8600 = null;
    public static final class_1792 field_8620 = null;
    public static final class_1792 field_8621 = null;
    public static final class_1792 field_8626 = null;
    public static final class_1792 field_8634 = null;
    public static final class_1792 field_8647 = null;
    public static final class_1792 field_8695 = null;
    public static final class_1792 field_8705 = null;
    public static final class_1792 field_8773 = null;
    public static final class_1792 field_8786 = null;
    public static final class_1792 field_8802 = null;
    public static final class_1792 field_8845 = null;
    public static final class_1792 field_8871 = null;
    public static final class_1792 field_8873 = null;
    public static final class_1792 field_8884 = null;
}
