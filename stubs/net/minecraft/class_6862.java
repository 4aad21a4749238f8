// Stand-in for Minecraft 1.20.1 TagKey: the name of a tag of registry entries.
package net.minecraft;

/** TagKey<T> */
public class class_6862<T> {
    private final String id;

    public class_6862(String id) { this.id = id; }

    @Override
    public String toString() { return "#" + id; }
}
