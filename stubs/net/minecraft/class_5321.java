// Stand-in for Minecraft 1.20.1 RegistryKey: the id of a registry or of a registered value (e.g. a world).
package net.minecraft;

/** RegistryKey<T> */
public class class_5321<T> {
    private final String id;

    public class_5321(String id) { this.id = id; }

    @Override
    public String toString() { return "ResourceKey[" + id + "]"; }
}
