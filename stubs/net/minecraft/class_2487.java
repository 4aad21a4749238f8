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

/** NbtCompound */
public class class_2487 implements class_2520 {
    public class_2487() {  }
    public void method_10539(String key, int[] value) {  }
    public Set<String> method_10541() { return null; }
    public boolean method_10545(String key) { return false; }
    public byte[] method_10547(String key) { return null; }
    public int method_10550(String key) { return 0; }
    public class_2487 method_10562(String key) { return null; }
    public class_2520 method_10566(String key, class_2520 element) { return null; }
    public short method_10568(String key) { return 0; }
    public void method_10569(String key, int value) {  }
    public void method_10570(String key, byte[] value) {  }
    public void method_10575(String key, short value) {  }
}
