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

/** ScreenHandler */
public abstract class class_1703 {
    protected class_1703(class_3917<?> type, int syncId) {  }
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {  }
    public abstract boolean method_7597(class_1657 player);
    public abstract class_1799 method_7601(class_1657 player, int slot);
    public boolean method_7613(class_1799 stack, class_1735 slot) { return false; }
    protected class_1735 method_7621(class_1735 slot) { return null; }
    public void method_7623() {  }
}
