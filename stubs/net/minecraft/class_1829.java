// Stand-in for Minecraft 1.20.1 SwordItem: a sword and the damage it adds to a hit.
package net.minecraft;

/** SwordItem (ToolItem level collapsed) */
public class class_1829 extends class_1792 {
    private final float damage;

    public class_1829(String name, float damage) {
        super(name, 1);
        this.damage = damage;
    }

    public float method_8020() { return damage; }
}
