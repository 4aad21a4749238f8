// Stand-in for Minecraft 1.20.1 EnumProperty: a block-state property whose values are enum constants.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

/** EnumProperty<T> */
public class class_2754<T extends Enum<T> & Comparable<T>> extends class_2769<T> {
    public class_2754(String name, List<T> values, Function<T, String> namer) {
        super(name, values, namer);
    }
}
