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

/** Entity (members of Nameable, EntityLike folded in) */
public class class_1297 {
    public int field_6008;
    public float field_6017;
    public boolean field_6037;
    public final float method_17682() { return 0; }
    public class_243 method_18798() { return null; }
    public void method_18800(double x, double y, double z) {  }
    public final class_243 method_19538() { return null; }
    public final double method_23317() { return 0; }
    public final double method_23318() { return 0; }
    public final double method_23321() { return 0; }
    public class_2338 method_24515() { return null; }
    public boolean method_24828() { return false; }
    public void method_31472() {  }
    public boolean method_31481() { return false; }
    public final class_243 method_33571() { return null; }
    public float method_36454() { return 0; }
    public float method_36455() { return 0; }
    public void method_36456(float yaw) {  }
    public void method_36457(float pitch) {  }
    public class_1937 method_37908() { return null; }
    public class_8109 method_48923() { return null; }
    public class_2561 method_5477() { return null; }
    public boolean method_5624() { return false; }
    public int method_5628() { return 0; }
    public boolean method_5643(class_1282 source, float amount) { return false; }
    public void method_5646() {  }
    public boolean method_5655() { return false; }
    public void method_5660(boolean sneaking) {  }
    public void method_5665(class_2561 name) {  }
    public UUID method_5667() { return null; }
    public void method_5684(boolean invulnerable) {  }
    public boolean method_5715() { return false; }
    public final class_243 method_5720() { return null; }
    public void method_5728(boolean sprinting) {  }
    public final float method_5751() { return 0; }
    public void method_5803(boolean silent) {  }
    public boolean method_5805() { return false; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {  }
    public final void method_5814(double x, double y, double z) {  }
    public final class_238 method_5829() { return null; }
    public void method_5847(float headYaw) {  }
    public void method_5859(double destX, double destY, double destZ) {  }
    public void method_5875(boolean noGravity) {  }
    public void method_5880(boolean visible) {  }
    public boolean method_7325() { return false; }
}
