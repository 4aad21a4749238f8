// Stand-in for Minecraft 1.20.1 ArmorItem: a piece of armour with its slot, material and protection.
package net.minecraft;

/** ArmorItem (Equipment.getSlotType folded in) */
public class class_1738 extends class_1792 {
    private final class_1304 slot;
    private final class_1741 material;
    private final int protection;

    public class_1738(String name, class_1304 slot, class_1741 material, int protection) {
        super(name, 1);
        this.slot = slot;
        this.material = material;
        this.protection = protection;
    }

    public class_1304 method_7685() { return slot; }

    public class_1741 method_7686() { return material; }

    /** Armour points. */
    public int method_7687() { return protection; }
}
