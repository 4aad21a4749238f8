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

/** Box */
public class class_238 {
    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {  }
    public class_238(class_2338 pos) {  }
    public class_238 method_1014(double value) { return null; }
    public boolean method_994(class_238 box) { return false; }
}
