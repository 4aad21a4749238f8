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

/** ItemStack */
public class class_1799 {
    public static final class_1799 field_8037 = null;
    public class_1799(class_1935 item) {  }
    public class_1799(class_1935 item, int count) {  }
    public class_1792 method_7909() { return null; }
    public class_2487 method_7911(String key) { return null; }
    public int method_7914() { return 0; }
    public void method_7933(int amount) {  }
    public void method_7934(int amount) {  }
    public int method_7935() { return 0; }
    public int method_7947() { return 0; }
    public boolean method_7960() { return false; }
    public class_1799 method_7972() { return null; }
    public class_1799 method_7977(class_2561 name) { return null; }
    public void method_7978(class_1887 enchantment, int level) {  }
}
