// Stand-in for Minecraft 1.20.1 EntityAttributeInstance: an entity's value of one attribute.
package net.minecraft;

/** EntityAttributeInstance */
public class class_1324 {
    private final class_1320 attribute;
    private double baseValue;

    public class_1324(class_1320 attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue();
    }

    public void method_6192(double baseValue) { this.baseValue = baseValue; }

    /** The value (no modifiers in the stand-in, so the base value). */
    public double value() { return baseValue; }
}
