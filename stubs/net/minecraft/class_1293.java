// Stand-in for Minecraft 1.20.1 StatusEffectInstance: an effect with its duration and amplifier.
package net.minecraft;

/** StatusEffectInstance */
public class class_1293 {
    private final class_1291 type;
    private int duration;
    private final int amplifier;

    public class_1293(class_1291 type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 method_5579() { return type; }

    public int amplifier() { return amplifier; }

    /** One tick passes; returns the ticks left. */
    public int tickDown() { return --duration; }

    public class_1293 copy() { return new class_1293(type, duration, amplifier); }
}
