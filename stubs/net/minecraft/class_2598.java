// Stand-in for Minecraft 1.20.1 (intermediary names): only what com.callanix calls.
package net.minecraft;

/** NetworkSide */
public enum class_2598 {
    /**
     * Minecraft also has field_11942.
     */
    field_11941;
}
