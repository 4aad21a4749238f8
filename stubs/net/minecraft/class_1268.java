// Stand-in for Minecraft 1.20.1 Hand.
package net.minecraft;

/** Hand */
public enum class_1268 {
    /** The main hand. */
    field_5808;
}
