// Stand-in for Minecraft 1.20.1 ItemEntity: a dropped stack that falls onto the block below and rests
// there until a player picks it up (players do that in their tick).
package net.minecraft;

/** ItemEntity */
public class class_1542 extends class_1297 {
    private final class_1799 stack;
    /** Ticks before a player may pick the stack up. */
    public int pickupDelay;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world);
        width = 0.25f;
        height = 0.25f;
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }

    @Override
    protected String defaultName() { return stack.name(); }

    /** Falls under gravity, slides to a stop, and is gone once its stack is empty. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (stack.method_7960()) {
            method_31472();
            return;
        }
        class_243 v = method_18798();
        class_243 moved = move(v.field_1352, v.field_1351 - 0.04, v.field_1350);
        // Minecraft multiplies by the slipperiness of the block below, not a fixed 0.5.
        double friction = onGround ? 0.5 : 0.98;
        method_18800(moved.field_1352 * friction, moved.field_1351 * 0.98, moved.field_1350 * friction);
    }
}
