// Stand-in for Minecraft 1.20.1 EntityType: a kind of entity that can make a new one in a world.
package net.minecraft;

import java.util.function.Function;

/** EntityType<T> */
public class class_1299<T extends class_1297> {
    /** Villager. */
    public static final class_1299<class_1646> field_6077 = new class_1299<>(class_1646::new);

    private final Function<class_1937, T> factory;

    private class_1299(Function<class_1937, T> factory) { this.factory = factory; }

    /** A new entity of this type in the world (not yet added to it). */
    public T method_5883(class_1937 world) { return factory.apply(world); }
}
