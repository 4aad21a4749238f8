// Stand-in for Minecraft 1.20.1 EquipmentSlot: the two hands and the four armour slots.
package net.minecraft;

/** EquipmentSlot */
public enum class_1304 {
    MAINHAND(0), OFFHAND(1), FEET(0), LEGS(1), CHEST(2), HEAD(3);

    private final int index;

    class_1304(int index) { this.index = index; }

    /** The index within its list: the hands, or the armour (feet 0 to head 3). */
    public int method_5927() { return index; }
}
