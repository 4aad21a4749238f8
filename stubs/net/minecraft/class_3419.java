// Stand-in for Minecraft 1.20.1 SoundCategory: which volume slider a sound follows.
package net.minecraft;

/** SoundCategory */
public enum class_3419 {
    /** Blocks. */
    field_15245,
    /** Players. */
    field_15248;
}
