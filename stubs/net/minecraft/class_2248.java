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

/** Block */
public class class_2248 implements class_1935 {
    public final class_2680 method_9564() { return null; }
    public class_5250 method_9518() { return null; }
}
