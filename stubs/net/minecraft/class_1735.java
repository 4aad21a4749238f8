// Stand-in for Minecraft 1.20.1 Slot: one place of a screen, a view onto an inventory index.
package net.minecraft;

/** Slot */
public class class_1735 {
    public final class_1263 field_7871;
    /** The inventory index this slot shows. */
    public final int index;
    /** The slot's number in its screen, set when the screen adds it. */
    public int id;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        // This stub drops x and y; Minecraft keeps them.
        this.index = index;
    }

    /** The stack at this slot (never null). */
    public class_1799 stack() { return field_7871.method_5438(index); }

    public void set(class_1799 stack) {
        field_7871.method_5447(index, stack);
        field_7871.method_5431();
    }
}
