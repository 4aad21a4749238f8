// Stand-in for Minecraft 1.20.1 NbtString: a string tag.
package net.minecraft;

/** NbtString */
public class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) { this.value = value; }

    /**
     * Always a new tag, even for "".
     */
    public static class_2519 method_23256(String value) { return new class_2519(value); }

    public String value() { return value; }

    public byte type() { return STRING; }

    @Override
    public String toString() { return '"' + value + '"'; }
}
