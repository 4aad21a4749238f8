// Stand-in for Minecraft 1.20.1 Entity: position, rotation, velocity, a box of width x height, flags,
// a name and an id, and the move that stops the box where it would enter a block's collision shape.
package net.minecraft;

import java.util.UUID;

/** Entity (members of Nameable, EntityLike folded in) */
public class class_1297 {
    private static int nextId = 1;

    /** Ticks left of the invulnerability that follows a hit. */
    public int field_6008;
    /** Fall distance (kept for the mod to reset; the stand-in deals no fall damage). */
    public float field_6017;
    /** Set when the velocity was changed from outside and should be sent to clients. */
    public boolean field_6037;

    protected class_1937 world;
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    protected float width = 0.6f;
    protected float height = 1.8f;
    private double x;
    private double y;
    private double z;
    private double vx;
    private double vy;
    private double vz;
    private float yaw;
    private float pitch;
    private float headYaw;
    protected boolean onGround;
    private boolean removed;
    private boolean sprinting;
    private boolean sneaking;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean customNameVisible;
    private class_2561 customName;
    /** Ticks this entity has lived. */
    public int age;

    public class_1297(class_1937 world) {
        this.world = world;
    }

    protected void setUuid(UUID uuid) { this.uuid = uuid; }

    /** The name shown when no custom name is set. */
    protected String defaultName() { return getClass().getSimpleName(); }

    /** One tick of an entity that is not a player; the world calls it. */
    public void tick() {
        age++;
    }

    public final float method_17682() { return height; }

    public class_243 method_18798() { return new class_243(vx, vy, vz); }

    public void method_18800(double x, double y, double z) {
        vx = x;
        vy = y;
        vz = z;
    }

    public final class_243 method_19538() { return new class_243(x, y, z); }

    public final double method_23317() { return x; }

    public final double method_23318() { return y; }

    public final double method_23321() { return z; }

    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public boolean method_24828() { return onGround; }

    /** Discards the entity: the world drops it. */
    public void method_31472() { removed = true; }

    public boolean method_31481() { return removed; }

    public final class_243 method_33571() { return new class_243(x, y + method_5751(), z); }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    /**
     * Pitch is clamped to -90..90 here, while Minecraft's setter stores it as given.
     */
    public void method_36457(float pitch) { this.pitch = Math.max(-90f, Math.min(90f, pitch)); }

    public float headYaw() { return headYaw; }

    public class_1937 method_37908() { return world; }

    public class_8109 method_48923() { return class_8109.INSTANCE; }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(defaultName());
    }

    public boolean method_5624() { return sprinting; }

    public int method_5628() { return id; }

    /** Plain entities take no damage. */
    public boolean method_5643(class_1282 source, float amount) { return false; }

    /** Puts out fire: nothing burns in the stand-in. */
    public void method_5646() { }

    public boolean method_5655() { return invulnerable; }

    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    public void method_5665(class_2561 name) { this.customName = name; }

    public UUID method_5667() { return uuid; }

    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean method_5715() { return sneaking; }

    /** The unit vector the entity looks along (yaw 0 faces +Z, pitch 90 straight down). */
    public final class_243 method_5720() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }

    public final float method_5751() { return eyeHeight(); }

    protected float eyeHeight() { return height * 0.85f; }

    public void method_5803(boolean silent) { this.silent = silent; }

    public boolean method_5805() { return !removed; }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public final void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public void method_5847(float headYaw) { this.headYaw = headYaw; }

    /** Teleports to the position (the client would be told). */
    public void method_5859(double destX, double destY, double destZ) {
        method_5814(destX, destY, destZ);
    }

    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    public boolean hasNoGravity() { return noGravity; }

    public void method_5880(boolean visible) { this.customNameVisible = visible; }

    public boolean method_7325() { return false; }

    /** Whether the point lies in this entity's box grown by {@code grow} on every side. */
    public boolean boxContains(double px, double py, double pz, double grow) {
        double half = width / 2.0 + grow;
        return px >= x - half && px <= x + half && pz >= z - half && pz <= z + half
                && py >= y - grow && py <= y + height + grow;
    }

    /**
     * Moves by the offset, Y first, then X, then Z, each stopped where the box would enter a block
     * whose collision shape is not empty. Sets on-ground when a downward move is stopped and
     * returns the offset actually moved.
     */
    protected class_243 move(double dx, double dy, double dz) {
        // X always goes before Z and there is no step-up, unlike Minecraft, which takes Z first
        // when it is the larger move and steps onto low blocks.
        double my = clip(1, dy);
        y += my;
        double mx = clip(0, dx);
        x += mx;
        double mz = clip(2, dz);
        z += mz;
        onGround = dy < 0 && my > dy;
        return new class_243(mx, my, mz);
    }

    private static final double EPS = 1.0E-7;

    /** The part of a move of {@code d} along one axis (0 x, 1 y, 2 z) that the blocks let through. */
    private double clip(int axis, double d) {
        if (d == 0 || world == null) return d;
        double half = width / 2.0;
        double[] min = {x - half, y, z - half};
        double[] max = {x + half, y + height, z + half};
        double[] lo = min.clone();
        double[] hi = max.clone();
        if (d > 0) hi[axis] += d;
        else lo[axis] += d;
        class_2350.class_2351[] axes = {class_2350.class_2351.field_11048, class_2350.class_2351.field_11052,
                class_2350.class_2351.field_11051};
        for (int bx = floor(lo[0] + EPS); bx <= floor(hi[0] - EPS); bx++) {
            for (int by = floor(lo[1] + EPS); by <= floor(hi[1] - EPS); by++) {
                for (int bz = floor(lo[2] + EPS); bz <= floor(hi[2] - EPS); bz++) {
                    class_2338 pos = new class_2338(bx, by, bz);
                    class_2680 state = world.method_8320(pos);
                    if (state == null) continue;
                    class_265 shape = state.method_26220(world, pos);
                    if (shape == null || shape.method_1110()) continue;
                    int[] at = {bx, by, bz};
                    double[] bMin = new double[3];
                    double[] bMax = new double[3];
                    for (int a = 0; a < 3; a++) {
                        // Each block acts as the box around its whole shape, so a non-box shape
                        // such as stairs blocks like a full cuboid, unlike Minecraft's exact
                        // shapes.
                        bMin[a] = at[a] + shape.method_1091(axes[a]);
                        bMax[a] = at[a] + shape.method_1105(axes[a]);
                    }
                    boolean overlaps = true;
                    for (int a = 0; a < 3; a++) {
                        if (a != axis && (bMax[a] <= min[a] + EPS || bMin[a] >= max[a] - EPS)) overlaps = false;
                    }
                    if (!overlaps) continue;
                    if (d > 0 && bMin[axis] >= max[axis] - EPS) d = Math.min(d, bMin[axis] - max[axis]);
                    else if (d < 0 && bMax[axis] <= min[axis] + EPS) d = Math.max(d, bMax[axis] - min[axis]);
                }
            }
        }
        return Math.abs(d) < EPS ? 0 : d;
    }

    private static int floor(double v) { return (int) Math.floor(v); }
}
