// Stand-in for Minecraft 1.20.1 LivingEntity: health, attributes, status effects, item use, damage with
// Fabric's ALLOW_DAMAGE / ALLOW_DEATH events, knockback, and walking by movement input under gravity.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

/** LivingEntity */
public class class_1309 extends class_1297 {
    /** How long the attacker / attacked entity is remembered, in ticks. */
    private static final int MEMORY_TICKS = 100;

    /** Sideways input, -1..1 (positive is left). */
    public float field_6212;
    /** Ticks left of the hurt animation. */
    public int field_6235;
    /** Forward input, -1..1. */
    public float field_6250;
    /** Body yaw. */
    public float field_6283;

    private float health = 20.0f;
    private final Map<class_1320, class_1324> attributes = new HashMap<>();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private boolean jumping;
    private class_1799 activeItem = class_1799.field_8037;
    private int itemUseTimeLeft;
    private class_1309 attacker;
    private int attackerAge;
    private class_1309 attacking;
    private int attackingAge;
    private float lastDamage;

    public class_1309(class_1937 world) {
        super(world);
    }

    protected void addAttribute(class_1320 attribute) {
        attributes.put(attribute, new class_1324(attribute));
    }

    public class_1324 method_5996(class_1320 attribute) { return attributes.get(attribute); }

    /** Pushed away from the direction (x, z) points to; lifted when standing on ground. */
    public void method_6005(double strength, double x, double z) {
        // Knockback resistance is not applied here, unlike Minecraft.
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0 || length < 1.0E-5) return;
        class_243 v = method_18798();
        double vy = onGround ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351;
        method_18800(v.field_1352 / 2.0 - x / length * strength, vy, v.field_1350 / 2.0 - z / length * strength);
    }

    /** Removes every status effect; true when there was one. */
    public boolean method_6012() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }

    /** Starts using the held item (eat, drink, draw a bow), if it can be used. */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_6047();
        if (stack.method_7960() || method_6115() || stack.method_7935() <= 0) return;
        activeItem = stack;
        itemUseTimeLeft = stack.method_7935();
    }

    /** Stops using the item without finishing it. */
    public void method_6021() {
        activeItem = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    public class_1799 method_6030() { return activeItem; }

    public final float method_6032() { return health; }

    public void method_6033(float health) { this.health = Math.max(0.0f, Math.min(method_6063(), health)); }

    /** The held item; a plain living entity holds nothing. */
    public class_1799 method_6047() { return class_1799.field_8037; }

    /** The entity this one last hit, for a while after. */
    public class_1309 method_6052() { return age - attackingAge <= MEMORY_TICKS ? attacking : null; }

    /** Whether nothing solid stands between the two entities' eyes. */
    public boolean method_6057(class_1297 entity) {
        if (entity.method_37908() != method_37908()) return false;
        class_243 from = method_33571();
        class_243 to = entity.method_33571();
        if (from.method_1022(to) > 128.0) return false;
        class_3965 hit = method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    public boolean method_6059(class_1291 effect) { return effects.containsKey(effect); }

    /**
     * Fixed at 20 here, while Minecraft reads it from the max-health attribute.
     */
    public final float method_6063() { return 20.0f; }

    /** The entity that last hurt this one, for a while after. */
    public class_1309 method_6065() { return age - attackerAge <= MEMORY_TICKS ? attacker : null; }

    public void method_6100(boolean jumping) { this.jumping = jumping; }

    /** Swings the arm: only an animation, so nothing happens. */
    public void method_6104(class_1268 hand) { }

    public boolean method_6115() { return !activeItem.method_7960(); }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0; }

    /** Adds (or replaces) a status effect. */
    public void addEffect(class_1293 effect) { effects.put(effect.method_5579(), effect); }

    /** Whether this entity takes no damage at all now (players: spectators and creative). */
    protected boolean refusesDamage() { return false; }

    /**
     * Damage: refused for removed, dead, invulnerable (unless out of world) and refusing targets;
     * any ALLOW_DAMAGE listener answering false cancels it. Within the invulnerability after a hit
     * only the part above the last hit counts. At no health ALLOW_DEATH decides: false keeps the
     * entity alive (the listener has reset it), true lets it die.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_5805() || refusesDamage()) return false;
        if (method_5655() && !source.isOutOfWorld()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float dealt = amount;
        if (field_6008 > 10) {
            if (amount <= lastDamage) return false;
            dealt = amount - lastDamage;
        } else {
            field_6008 = 20;
            field_6235 = 10;
        }
        lastDamage = amount;
        if (source.method_5529() instanceof class_1309 by) {
            attacker = by;
            attackerAge = age;
            by.attacking = this;
            by.attackingAge = by.age;
        }
        health = Math.max(0.0f, health - dealt);
        if (health <= 0) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, dealt)) {
                onDeath(source);
            } else if (health <= 0) {
                health = 1.0f;
            }
        }
        return true;
    }

    /** Dies: a plain living entity leaves the world. */
    protected void onDeath(class_1282 source) {
        method_31472();
    }

    /** Counts status effects down and finishes an item use whose time has run out. */
    protected void tickEffectsAndItemUse() {
        effects.values().removeIf(effect -> effect.tickDown() <= 0);
        if (!method_6115()) return;
        if (activeItem != method_6047()) {
            method_6021();
            return;
        }
        if (--itemUseTimeLeft <= 0) {
            class_1799 used = activeItem;
            method_6021();
            used.method_7909().finishUsing(used, this);
        }
    }

    /**
     * Walks by the movement input along the yaw (faster sprinting, slower sneaking) on top of the
     * current velocity, jumps from the ground, falls under gravity, and keeps as velocity what
     * actually moved, slowed by ground or air friction.
     */
    protected void travel() {
        class_243 v = method_18798();
        double vx = v.field_1352;
        double vy = v.field_1351;
        double vz = v.field_1350;
        if (jumping && onGround) vy = 0.42;
        double forward = field_6250;
        double sideways = field_6212;
        double length = Math.sqrt(forward * forward + sideways * sideways);
        if (length > 1.0) {
            forward /= length;
            sideways /= length;
        }
        // Fixed accelerations and friction, unlike Minecraft, which takes them from the
        // movement-speed attribute and block slipperiness and adds a forward boost to a sprinting
        // jump.
        double accel = onGround ? 0.1 : 0.02;
        if (method_5624() && forward > 0) accel *= 1.3;
        if (method_5715()) accel *= 0.3;
        double yawRad = Math.toRadians(method_36454());
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        vx += (-sin * forward + cos * sideways) * accel;
        vz += (cos * forward + sin * sideways) * accel;
        class_243 moved = move(vx, vy, vz);
        double friction = onGround ? 0.546 : 0.91;
        double nextVy = (hasNoGravity() ? moved.field_1351 : moved.field_1351 - 0.08) * 0.98;
        method_18800(moved.field_1352 * friction, nextVy, moved.field_1350 * friction);
    }
}
