// Stand-in for Minecraft 1.20.1 Property: a named block-state property with its possible values and their names.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

/** Property<T> */
public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;
    private final Function<T, String> namer;

    public class_2769(String name, List<T> values, Function<T, String> namer) {
        this.name = name;
        this.values = List.copyOf(values);
        this.namer = namer;
    }

    /** A true/false property. */
    public static class_2769<Boolean> bool(String name) {
        return new class_2769<>(name, List.of(false, true), String::valueOf);
    }

    public String name() { return name; }

    public List<T> values() { return values; }

    /** How a value is written in a block state string, e.g. "north". */
    public String name(T value) { return namer.apply(value); }

    /** The value written as {@code text}, or null when there is none. */
    public T parse(String text) {
        // Unknown text gives null here; Minecraft's parse gives an empty Optional.
        for (T value : values) if (namer.apply(value).equals(text)) return value;
        return null;
    }

    @Override
    public String toString() { return name; }
}
