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

/** World (members of BlockView, EntityView, WorldAccess, ModifiableWorld, HeightLimitView, WorldView folded in) */
public class class_1937 implements class_1922, class_4538 {
    public final boolean field_9236 = false;
    public class_2680 method_8320(class_2338 pos) { return null; }
    public class_2586 method_8321(class_2338 pos) { return null; }
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) { return null; }
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) { return null; }
    public <T extends class_1297> List<T> method_18467(Class<T> entityClass, class_238 box) { return null; }
    public List<? extends class_1657> method_18456() { return null; }
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {  }
    public class_1928 method_8450() { return null; }
    public boolean method_8501(class_2338 pos, class_2680 state) { return false; }
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return false; }
    public void method_8517(int entityId, class_2338 pos, int progress) {  }
    public boolean method_8649(class_1297 entity) { return false; }
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity) { return false; }
    public class_3965 method_17742(class_3959 context) { return null; }
    public class_5321<class_1937> method_27983() { return null; }
    public int method_31600() { return 0; }
    public int method_31607() { return 0; }
    public <T> class_7225<T> method_45448(class_5321<? extends class_2378<? extends T>> registryRef) { return null; }
}
