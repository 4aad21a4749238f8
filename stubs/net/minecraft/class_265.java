// Stand-in for Minecraft 1.20.1 VoxelShape: a block's collision shape, empty or one box in block-local coordinates.
package net.minecraft;

/** VoxelShape */
public class class_265 {
    /** No collision (air, plants). */
    public static final class_265 EMPTY = new class_265(null);
    /** The full cube 0..1 on every axis. */
    public static final class_265 FULL = cuboid(0, 0, 0, 1, 1, 1);

    private final class_238 box;

    private class_265(class_238 box) { this.box = box; }

    /** A shape of one box, in block units (0..1, taller than 1 for fences). */
    public static class_265 cuboid(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new class_265(new class_238(x1, y1, z1, x2, y2, z2));
    }

    /** The box in block-local coordinates, or null when the shape is empty. */
    public class_238 box() { return box; }

    /** Lowest coordinate along an axis; +infinity when empty. */
    public double method_1091(class_2350.class_2351 axis) {
        if (box == null) return Double.POSITIVE_INFINITY;
        return switch (axis) {
            case field_11048 -> box.minX;
            case field_11052 -> box.minY;
            case field_11051 -> box.minZ;
        };
    }

    /** Highest coordinate along an axis; -infinity when empty. */
    public double method_1105(class_2350.class_2351 axis) {
        if (box == null) return Double.NEGATIVE_INFINITY;
        return switch (axis) {
            case field_11048 -> box.maxX;
            case field_11052 -> box.maxY;
            case field_11051 -> box.maxZ;
        };
    }

    public boolean method_1110() { return box == null; }

    @Override
    public String toString() { return box == null ? "empty" : box.toString(); }
}
