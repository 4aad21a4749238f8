// Stand-in for Minecraft 1.20.1 Vec3i: an integer x, y, z triple, equal and hashed by value.
package net.minecraft;

/** Vec3i */
public class class_2382 {
    /** Kept non-final so BlockPos.Mutable can move. */
    protected int x;
    protected int y;
    protected int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return x; }

    public int method_10264() { return y; }

    public int method_10260() { return z; }

    /** Squared distance between the two integer positions. */
    public double method_10262(class_2382 vec) {
        double dx = x - vec.x, dy = y - vec.y, dz = z - vec.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Manhattan distance. */
    public int method_19455(class_2382 vec) {
        return Math.abs(x - vec.x) + Math.abs(y - vec.y) + Math.abs(z - vec.z);
    }

    /** Strictly closer than {@code distance}. */
    public boolean method_19771(class_2382 vec, double distance) {
        return method_10262(vec) < distance * distance;
    }

    /** "x, y, z". */
    public String method_23854() { return x + ", " + y + ", " + z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
