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

/** ItemEntity */
public class class_1542 extends class_1297 {
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {  }
    public class_1799 method_6983() { return null; }
}
