// Stand-in for Minecraft 1.20.1 HitResult: what a ray met, or that it met nothing.
package net.minecraft;

/** HitResult */
public class class_239 {
    private final class_240 type;

    protected class_239(class_240 type) { this.type = type; }

    public class_240 method_17783() { return type; }

    /** HitResult.Type */
    public static enum class_240 {
        /** Nothing was hit. */
        field_1333,
        /** A block was hit. */
        field_1332,
        /** An entity was hit. */
        field_1331;
    }
}
