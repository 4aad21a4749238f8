// Stand-in for Minecraft 1.20.1 EntityAttributes: the attributes the mod reads.
package net.minecraft;

/** EntityAttributes */
public class class_5134 {
    /** Attack speed: attacks per second at full charge (4 by default). */
    public static final class_1320 field_23723 = new class_1320("attack speed", 4.0);
}
