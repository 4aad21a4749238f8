// Stand-in for Minecraft 1.20.1 GameRules: the world's boolean rules, read and set by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** GameRules */
public class class_1928 {
    /** doDaylightCycle. */
    public static final class_4313<class_4310> field_19396 = new class_4313<>("doDaylightCycle", () -> new class_4310(true));
    /** doWeatherCycle. */
    public static final class_4313<class_4310> field_19406 = new class_4313<>("doWeatherCycle", () -> new class_4310(true));

    private final Map<class_4313<?>, class_4315<?>> rules = new HashMap<>();

    /** The rule for a key, at its default until set. */
    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.factory.get());
    }

    /** GameRules.BooleanRule */
    public static class class_4310 extends class_1928.class_4315<class_1928.class_4310> {
        private boolean value;

        class_4310(boolean value) { this.value = value; }

        /**
         * The server argument is ignored here, while Minecraft's rule passes it to the rule's
         * change callback after storing the value.
         */
        public void method_20758(boolean value, MinecraftServer server) { this.value = value; }

        public boolean get() { return value; }
    }

    /** GameRules.Key<T> */
    public static class class_4313<T extends class_1928.class_4315<T>> {
        private final String name;
        private final Supplier<T> factory;

        class_4313(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override
        public String toString() { return name; }
    }

    /** GameRules.Rule<T> */
    public static class class_4315<T extends class_1928.class_4315<T>> {
    }
}
