// Stand-in for Minecraft 1.20.1 RaycastContext: a ray from a start to an end point, for World.raycast.
package net.minecraft;

/** RaycastContext */
public class class_3959 {
    final class_243 start;
    final class_243 end;

    /**
     * Ignores shape, fluid and entity, which the real context keeps.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    /** RaycastContext.FluidHandling */
    public static enum class_242 {
        /** Fluids do not stop the ray. */
        field_1348;
    }

    /** RaycastContext.ShapeType */
    public static enum class_3960 {
        /** Blocks stop the ray by their collision shape. */
        field_17558;
    }
}
