// Stand-in for Minecraft 1.20.1 Block: a block kind with its id, collision shape, hardness, sound,
// tags, state properties and (for a chest) the block entity it carries.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/** Block */
public class class_2248 implements class_1935 {
    private final String id;
    final class_265 shape;
    final float hardness;
    final class_2498 sound;
    /** The properties, sorted by name (the order block state strings use). */
    final List<class_2769<?>> properties;
    boolean opaque;
    boolean air;
    boolean needsTool;
    final Set<class_6862<class_2248>> tags = new HashSet<>();
    Supplier<class_2586> blockEntity;
    private final class_2680 defaultState;

    /** A block; its default state takes each property's first value. */
    public class_2248(String id, class_265 shape, float hardness, class_2498 sound, List<class_2769<?>> properties) {
        this.id = id;
        this.shape = shape;
        this.hardness = hardness;
        this.sound = sound;
        List<class_2769<?>> sorted = new ArrayList<>(properties);
        sorted.sort(Comparator.comparing(class_2769::name));
        this.properties = List.copyOf(sorted);
        this.opaque = shape == class_265.FULL;
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : this.properties) values.put(p, p.values().get(0));
        this.defaultState = new class_2680(this, values);
    }

    /** A block without properties. */
    public class_2248(String id, class_265 shape, float hardness, class_2498 sound) {
        this(id, shape, hardness, sound, List.of());
    }

    /** Light passes through it (glass, leaves, ice): a full cube that is not opaque. */
    class_2248 transparent() {
        opaque = false;
        return this;
    }

    /** Drops only when mined with a pickaxe, so mining it by hand is slower. */
    class_2248 tool() {
        needsTool = true;
        return this;
    }

    class_2248 tag(class_6862<class_2248> tag) {
        tags.add(tag);
        return this;
    }

    class_2248 withBlockEntity(Supplier<class_2586> factory) {
        blockEntity = factory;
        return this;
    }

    /** The registry id, e.g. "minecraft:red_wool". */
    public String id() { return id; }

    public List<class_2769<?>> properties() { return properties; }

    public final class_2680 method_9564() { return defaultState; }

    /** The display name, e.g. "Red Wool". */
    public class_5250 method_9518() {
        // Builds literal English text from the id, unlike Minecraft, which returns translatable
        // text under a key such as "block.minecraft.red_wool".
        StringBuilder name = new StringBuilder();
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(name.toString());
    }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
