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

/** Enchantments */
public class class_1893 {
    public static final class_1887 field_9103 = null;
    public static final class_1887 field_9111 = null;
    public static final class_1887 field_9116 = null;
    public static final class_1887 field_9118 = null;
    public static final class_1887 field_9119 = null;
    public static final class_1887 field_9121 = null;
    public static final class_1887 field_9125 = null;
    public static final class_1887 field_9131 = null;
}
