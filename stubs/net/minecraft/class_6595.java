// Stand-in for Minecraft 1.20.1 SaveVersion: the data version that saved data is stamped with.
package net.minecraft;

/** SaveVersion */
public class class_6595 {
    private final int id;

    public class_6595(int id) { this.id = id; }

    public int method_38494() { return id; }
}
