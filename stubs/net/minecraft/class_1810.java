// Stand-in for Minecraft 1.20.1 PickaxeItem: a pickaxe and how fast it breaks blocks.
package net.minecraft;

/** PickaxeItem (MiningToolItem/ToolItem levels collapsed) */
public class class_1810 extends class_1792 {
    private final float speed;

    public class_1810(String name, float speed) {
        super(name, 1);
        this.speed = speed;
    }

    /** Breaking speed (1 is by hand). */
    public float speed() { return speed; }
}
