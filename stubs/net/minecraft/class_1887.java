// Stand-in for Minecraft 1.20.1 Enchantment: a kind of enchantment, by name.
package net.minecraft;

/** Enchantment */
public class class_1887 {
    private final String name;

    public class_1887(String name) { this.name = name; }

    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
