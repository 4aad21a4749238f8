// Stand-in for Minecraft 1.20.1 MutableText: literal text with formatting and a style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** MutableText */
public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_124> formatting = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(String text) { this.text = text; }

    @Override
    public String getString() { return text; }

    public List<class_124> formatting() { return formatting; }

    public class_2583 style() { return style; }

    /**
     * This stub keeps formatting in a separate list and leaves the style unchanged; Minecraft
     * merges it into the style.
     */
    public class_5250 method_27692(class_124 formatting) {
        this.formatting.add(formatting);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    @Override
    public String toString() { return text; }
}
