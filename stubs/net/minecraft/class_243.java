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

/** Vec3d */
public class class_243 implements class_2374 {
    public static final class_243 field_1353 = null;
    public final double field_1352 = 0;
    public final double field_1351 = 0;
    public final double field_1350 = 0;
    public class_243(double x, double y, double z) {  }
    public class_243 method_1019(class_243 vec) { return null; }
    public class_243 method_1020(class_243 vec) { return null; }
    public class_243 method_1021(double value) { return null; }
    public double method_1022(class_243 vec) { return 0; }
    public double method_1025(class_243 vec) { return 0; }
    public double method_1028(double x, double y, double z) { return 0; }
    public class_243 method_1029() { return null; }
    public class_243 method_1031(double x, double y, double z) { return null; }
    public double method_1033() { return 0; }
    public double method_37267() { return 0; }
    public double method_37268() { return 0; }
}
