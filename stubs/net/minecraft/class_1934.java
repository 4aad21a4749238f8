// Stand-in for Minecraft 1.20.1 GameMode.
package net.minecraft;

/** GameMode */
public enum class_1934 {
    /** Survival. */
    field_9215,
    /** Creative. */
    field_9220,
    /** Spectator. */
    field_9219;
}
