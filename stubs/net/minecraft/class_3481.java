// Stand-in for Minecraft 1.20.1 BlockTags: the block tags the mod asks about.
package net.minecraft;

/** BlockTags */
public class class_3481 {
    /** Every colour of wool. */
    public static final class_6862<class_2248> field_15481 = new class_6862<>("minecraft:wool");
}
