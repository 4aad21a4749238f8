// Stand-in for Minecraft 1.20.1 VillagerType: only the plains type the shop trader uses.
package net.minecraft;

/** VillagerType */
public class class_3854 {
    /** Plains. */
    public static final class_3854 field_17073 = new class_3854("plains");

    private final String name;

    private class_3854(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
