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

/** BlockState (members of AbstractBlock.AbstractBlockState and State folded in) */
public class class_2680 {
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) { return null; }
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) { return null; }
    public boolean method_26164(class_6862<class_2248> tag) { return false; }
    public float method_26165(class_1657 player, class_1922 world, class_2338 pos) { return 0; }
    public boolean method_26184(class_4538 world, class_2338 pos) { return false; }
    public class_2248 method_26204() { return null; }
    public float method_26214(class_1922 world, class_2338 pos) { return 0; }
    public boolean method_26215() { return false; }
    public boolean method_26216(class_1922 world, class_2338 pos) { return false; }
    public class_265 method_26220(class_1922 world, class_2338 pos) { return null; }
    public class_2498 method_26231() { return null; }
    public boolean method_45474() { return false; }
}
