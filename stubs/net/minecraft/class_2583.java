// Stand-in for Minecraft 1.20.1 Style: only italic, which the shop turns off on its lore.
package net.minecraft;

/** Style */
public class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null);
    public final Boolean italic;

    private class_2583(Boolean italic) { this.italic = italic; }

    public class_2583 method_10978(Boolean italic) { return new class_2583(italic); }
}
