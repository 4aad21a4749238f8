// Stand-in for Minecraft 1.20.1 Enchantments: the enchantments the shop puts on its items.
package net.minecraft;

/** Enchantments */
public class class_1893 {
    /** Power (bows). */
    public static final class_1887 field_9103 = new class_1887("power");
    /** Protection (armour). */
    public static final class_1887 field_9111 = new class_1887("protection");
    /** Punch (bows). */
    public static final class_1887 field_9116 = new class_1887("punch");
    /** Sharpness (swords). */
    public static final class_1887 field_9118 = new class_1887("sharpness");
    /** Unbreaking. */
    public static final class_1887 field_9119 = new class_1887("unbreaking");
    /** Knockback (the stick, swords). */
    public static final class_1887 field_9121 = new class_1887("knockback");
    /** Infinity (bows). */
    public static final class_1887 field_9125 = new class_1887("infinity");
    /** Efficiency (pickaxes). */
    public static final class_1887 field_9131 = new class_1887("efficiency");
}
