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

/** PlayerInventory */
public class class_1661 implements class_1263 {
    public final class_2371<class_1799> field_7548 = null;
    public final class_2371<class_1799> field_7544 = null;
    public int field_7545;
    public boolean method_7394(class_1799 stack) { return false; }
    public int method_5439() { return 0; }
    public class_1799 method_5438(int slot) { return null; }
    public void method_5447(int slot, class_1799 stack) {  }
    public void method_5448() {  }
    public void method_5431() {  }
}
