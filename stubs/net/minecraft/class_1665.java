// Stand-in for Minecraft 1.20.1 PersistentProjectileEntity (the arrow): flies each tick under gravity
// and drag; stops at a block, and on reaching a living entity hurts it (shooter as attacker, the arrow
// as direct source) by twice its speed, rounded up.
package net.minecraft;

/** PersistentProjectileEntity */
public class class_1665 extends class_1297 {
    private final class_1297 owner;

    /** An arrow leaving the shooter's eyes with the given velocity. */
    public class_1665(class_1937 world, class_1309 owner, class_243 velocity) {
        super(world);
        this.owner = owner;
        width = 0.5f;
        height = 0.5f;
        class_243 eye = owner.method_33571();
        method_5814(eye.field_1352, eye.field_1351, eye.field_1350);
        method_18800(velocity.field_1352, velocity.field_1351, velocity.field_1350);
    }

    @Override
    protected String defaultName() { return "Arrow"; }

    @Override
    public void tick() {
        super.tick();
        class_243 from = method_19538();
        class_243 v = method_18798();
        double speed = v.method_1033();
        int steps = Math.max(1, (int) Math.ceil(speed / 0.25));
        class_238 reach = new class_238(Math.min(from.field_1352, from.field_1352 + v.field_1352) - 2,
                Math.min(from.field_1351, from.field_1351 + v.field_1351) - 3,
                Math.min(from.field_1350, from.field_1350 + v.field_1350) - 2,
                Math.max(from.field_1352, from.field_1352 + v.field_1352) + 2,
                Math.max(from.field_1351, from.field_1351 + v.field_1351) + 2,
                Math.max(from.field_1350, from.field_1350 + v.field_1350) + 2);
        var targets = world.method_8390(class_1309.class, reach,
                e -> e.method_5805() && !e.method_7325() && (e != owner || age > 5));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double px = from.field_1352 + v.field_1352 * t;
            double py = from.field_1351 + v.field_1351 * t;
            double pz = from.field_1350 + v.field_1350 * t;
            for (class_1309 target : targets) {
                if (target.boxContains(px, py, pz, 0.3)) {
                    // Damage is the speed times two, rounded up, with no critical bonus, whereas
                    // in Minecraft a critical arrow adds a random extra amount.
                    target.method_5643(method_48923().arrow(this, owner), (float) Math.ceil(speed * 2.0));
                    method_31472();
                    return;
                }
            }
            if (insideBlock(px, py, pz)) {
                // The arrow is discarded on reaching a block, whereas in Minecraft it stays stuck
                // in the block and can later be picked up.
                method_31472();
                return;
            }
        }
        method_5814(from.field_1352 + v.field_1352, from.field_1351 + v.field_1351, from.field_1350 + v.field_1350);
        method_18800(v.field_1352 * 0.99, v.field_1351 * 0.99 - 0.05, v.field_1350 * 0.99);
        if (age > 1200 || method_23318() < world.method_31607() - 64) method_31472();
    }

    private boolean insideBlock(double px, double py, double pz) {
        class_2338 pos = class_2338.method_49637(px, py, pz);
        class_265 shape = world.method_8320(pos).method_26220(world, pos);
        if (shape.method_1110()) return false;
        return px - pos.method_10263() >= shape.method_1091(class_2350.class_2351.field_11048)
                && px - pos.method_10263() <= shape.method_1105(class_2350.class_2351.field_11048)
                && py - pos.method_10264() >= shape.method_1091(class_2350.class_2351.field_11052)
                && py - pos.method_10264() <= shape.method_1105(class_2350.class_2351.field_11052)
                && pz - pos.method_10260() >= shape.method_1091(class_2350.class_2351.field_11051)
                && pz - pos.method_10260() <= shape.method_1105(class_2350.class_2351.field_11051);
    }
}
