// Stand-in for Minecraft 1.20.1 SoundEvents: the sounds the mod plays (the shop's purchase and refusal).
package net.minecraft;

/** SoundEvents */
public class class_3417 {
    /** A purchase went through. */
    public static final class_6880.class_6883<class_3414> field_14622 =
            new class_6880.class_6883<>(new class_3414("minecraft:block.note_block.pling"));
    /** Not enough currency. */
    public static final class_3414 field_15008 = new class_3414("minecraft:entity.villager.no");
}
