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

/** PlayerEntity */
public class class_1657 extends class_1309 {
    public class_1703 field_7512;
    public OptionalInt method_17355(class_3908 factory) { return null; }
    public class_1661 method_31548() { return null; }
    public float method_7261(float baseTime) { return 0; }
    public void method_7324(class_1297 target) {  }
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { return null; }
    public class_1702 method_7344() { return null; }
    public void method_7350() {  }
    public float method_7351(class_2680 block) { return 0; }
    public void method_7353(class_2561 message, boolean overlay) {  }
}
