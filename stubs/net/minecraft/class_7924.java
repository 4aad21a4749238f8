// Stand-in for Minecraft 1.20.1 RegistryKeys: the keys of the registries the mod looks into.
package net.minecraft;

/** RegistryKeys */
public class class_7924 {
    /** The block registry. */
    public static final class_5321<class_2378<class_2248>> field_41254 = new class_5321<>("minecraft:block");
}
