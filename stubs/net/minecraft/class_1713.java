// Stand-in for Minecraft 1.20.1 SlotActionType: the kinds of slot click the host makes.
package net.minecraft;

/** SlotActionType */
public enum class_1713 {
    /** A plain click: picks up, puts down or swaps with the stack on the cursor. */
    field_7790,
    /** A shift-click: quick-move. */
    field_7794;
}
