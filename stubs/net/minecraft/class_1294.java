// Stand-in for Minecraft 1.20.1 StatusEffects: the effects the shop's potions give.
package net.minecraft;

/** StatusEffects */
public class class_1294 {
    /** Speed. */
    public static final class_1291 field_5904 = new class_1291("speed");
    /** Strength. */
    public static final class_1291 field_5910 = new class_1291("strength");
    public static final class_1291 INSTANT_HEALTH = new class_1291("instant health");
    public static final class_1291 JUMP_BOOST = new class_1291("jump boost");
    public static final class_1291 INVISIBILITY = new class_1291("invisibility");
    public static final class_1291 FIRE_RESISTANCE = new class_1291("fire resistance");
}
