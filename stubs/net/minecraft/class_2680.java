// Stand-in for Minecraft 1.20.1 BlockState: an immutable block plus property values, equal and hashed by both;
// its shape, hardness and sound come from the block.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** BlockState (members of AbstractBlock.AbstractBlockState and State folded in) */
public class class_2680 {
    private final class_2248 block;
    /** Value per property, in the block's (name-sorted) property order. */
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** The value of a property; an error when the block has no such property. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    /** This state with one property changed; an error for a property or value the block does not have. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        // This always builds a new state, while Minecraft reuses one shared instance, so compare
        // states with equals, not ==.
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }

    /** The values, in property-name order. */
    public Map<class_2769<?>, Comparable<?>> values() { return values; }

    public boolean method_26164(class_6862<class_2248> tag) { return block.tags.contains(tag); }

    /**
     * Mining progress per tick: the player's breaking speed over the hardness, over 30 (or 100 for a block
     * that wants a pickaxe when none is held).
     */
    public float method_26165(class_1657 player, class_1922 world, class_2338 pos) {
        float hardness = method_26214(world, pos);
        if (hardness < 0) return 0;
        if (hardness == 0) return 1;
        // Any pickaxe counts here; Minecraft asks whether the held item suits this block.
        boolean harvests = !block.needsTool || player.method_6047().method_7909() instanceof class_1810;
        return player.method_7351(this) / hardness / (harvests ? 30 : 100);
    }

    /** Every block here can stand anywhere it is put. */
    public boolean method_26184(class_4538 world, class_2338 pos) { return true; }

    public class_2248 method_26204() { return block; }

    public float method_26214(class_1922 world, class_2338 pos) { return block.hardness; }

    public boolean method_26215() { return block.air; }

    /** An opaque full cube (not glass, leaves or ice, nor any partial shape). */
    public boolean method_26216(class_1922 world, class_2338 pos) { return block.opaque; }

    public class_265 method_26220(class_1922 world, class_2338 pos) { return block.shape; }

    public class_2498 method_26231() { return block.sound; }

    /** Only air can be built into. */
    public boolean method_45474() { return block.air; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override
    public String toString() { return class_2259.method_9685(this); }
}
