// Stand-in for Minecraft 1.20.1 Potion: a named potion and the effects drinking it gives.
package net.minecraft;

import java.util.List;

/** Potion */
public class class_1842 {
    private final String name;
    private final List<class_1293> effects;

    public class_1842(String name, class_1293... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public String name() { return name; }

    /** The effects as templates: copy before applying. */
    public List<class_1293> effects() { return effects; }
}
