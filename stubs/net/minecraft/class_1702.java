// Stand-in for Minecraft 1.20.1 HungerManager: the food level, 0 to 20 (food eaten raises it).
package net.minecraft;

/** HungerManager */
public class class_1702 {
    private int foodLevel = 20;

    /**
     * This stub clamps; Minecraft stores any value.
     */
    public void method_7580(int foodLevel) { this.foodLevel = Math.max(0, Math.min(20, foodLevel)); }

    public int method_7586() { return foodLevel; }

    /** Food eaten. */
    public void add(int food) { method_7580(foodLevel + food); }
}
