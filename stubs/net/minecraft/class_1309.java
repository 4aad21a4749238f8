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

/** LivingEntity */
public class class_1309 extends class_1297 {
    public float field_6212;
    public int field_6235;
    public float field_6250;
    public float field_6283;
    public class_1324 method_5996(class_1320 attribute) { return null; }
    public void method_6005(double strength, double x, double z) {  }
    public boolean method_6012() { return false; }
    public void method_6019(class_1268 hand) {  }
    public void method_6021() {  }
    public class_1799 method_6030() { return null; }
    public final float method_6032() { return 0; }
    public void method_6033(float health) {  }
    public class_1799 method_6047() { return null; }
    public class_1309 method_6052() { return null; }
    public boolean method_6057(class_1297 entity) { return false; }
    public boolean method_6059(class_1291 effect) { return false; }
    public final float method_6063() { return 0; }
    public class_1309 method_6065() { return null; }
    public void method_6100(boolean jumping) {  }
    public void method_6104(class_1268 hand) {  }
    public boolean method_6115() { return false; }
    public class_1799 method_6118(class_1304 slot) { return null; }
}
