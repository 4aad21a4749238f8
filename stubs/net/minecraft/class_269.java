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

/** Scoreboard */
public class class_269 {
    public class_268 method_1153(String name) { return null; }
    public void method_1155(String playerName, class_266 objective) {  }
    public void method_1158(int slot, class_266 objective) {  }
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType) { return null; }
    public class_266 method_1170(String name) { return null; }
    public class_268 method_1171(String name) { return null; }
    public boolean method_1172(String playerName, class_268 team) { return false; }
    public class_267 method_1180(String playerName, class_266 objective) { return null; }
    public Collection<class_267> method_1184(class_266 objective) { return null; }
    public void method_1194(class_266 objective) {  }
}
