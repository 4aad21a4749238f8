// Stand-in for Minecraft 1.20.1 EntityAttribute: a named attribute with its default value.
package net.minecraft;

/** EntityAttribute */
public class class_1320 {
    private final String name;
    private final double defaultValue;

    public class_1320(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String name() { return name; }

    public double defaultValue() { return defaultValue; }
}
