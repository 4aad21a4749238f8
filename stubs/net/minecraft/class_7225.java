// Stand-in for Minecraft 1.20.1 RegistryWrapper: looks registered values up by id.
package net.minecraft;

import java.util.Optional;

/** RegistryWrapper<T> */
public interface class_7225<T> {
    /** The value registered as {@code id} (with namespace, e.g. "minecraft:stone"). */
    Optional<T> find(String id);
}
