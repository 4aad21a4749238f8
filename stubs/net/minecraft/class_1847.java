// Stand-in for Minecraft 1.20.1 Potions: the potions the shop sells (durations in ticks).
package net.minecraft;

/** Potions */
public class class_1847 {
    /** Healing. */
    public static final class_1842 field_8963 = new class_1842("healing", new class_1293(class_1294.INSTANT_HEALTH, 1, 0));
    /** Strong healing. */
    public static final class_1842 field_8980 = new class_1842("strong healing", new class_1293(class_1294.INSTANT_HEALTH, 1, 1));
    /** Swiftness. */
    public static final class_1842 field_9005 = new class_1842("swiftness", new class_1293(class_1294.field_5904, 3600, 0));
    /** Leaping. */
    public static final class_1842 field_8979 = new class_1842("leaping", new class_1293(class_1294.JUMP_BOOST, 3600, 0));
    /** Invisibility. */
    public static final class_1842 field_8997 = new class_1842("invisibility", new class_1293(class_1294.INVISIBILITY, 3600, 0));
    /** Strength. */
    public static final class_1842 field_8978 = new class_1842("strength", new class_1293(class_1294.field_5910, 3600, 0));
    /** Fire resistance. */
    public static final class_1842 field_8987 = new class_1842("fire resistance", new class_1293(class_1294.FIRE_RESISTANCE, 3600, 0));
}
