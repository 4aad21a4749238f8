// Stand-in for Minecraft 1.20.1 BlockPos: an immutable block position (Mutable is the movable cursor).
package net.minecraft;

/** BlockPos */
public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) { super(x, y, z); }

    /** This position as an immutable value (a Mutable gives a copy). */
    public class_2338 method_10062() { return this; }

    /** A unique long per position: x and z in 26 bits each, y in 12 bits. */
    public long method_10063() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public class_2338 method_10084() { return method_10069(0, 1, 0); }

    public class_2338 method_10086(int distance) { return method_10069(0, distance, 0); }

    public class_2338 method_10074() { return method_10069(0, -1, 0); }

    public class_2338 method_10087(int distance) { return method_10069(0, -distance, 0); }

    public class_2338 method_10093(class_2350 direction) { return method_10079(direction, 1); }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return method_10069(direction.dx * distance, direction.dy * distance, direction.dz * distance);
    }

    public class_2338 method_10069(int x, int y, int z) {
        return new class_2338(this.x + x, this.y + y, this.z + z);
    }

    public class_2338 method_10081(class_2382 vec) {
        return method_10069(vec.method_10263(), vec.method_10264(), vec.method_10260());
    }

    /** Every coordinate multiplied by {@code scale}. */
    public class_2338 method_35830(int scale) { return new class_2338(x * scale, y * scale, z * scale); }

    /** The block containing a point. */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_2374 pos) {
        class_243 v = (class_243) pos;
        return method_49637(v.field_1352, v.field_1351, v.field_1350);
    }

    /** BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
