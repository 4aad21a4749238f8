// Stand-in for Minecraft 1.20.1 SharedConstants: the game version (its save data version goes into schematics).
package net.minecraft;

/** SharedConstants */
public class class_155 {
    /** Minecraft 1.20.1 saves with data version 3465. */
    private static final class_6489 VERSION = () -> new class_6595(3465);

    public static class_6489 method_16673() { return VERSION; }
}
