// Stand-in for Minecraft 1.20.1 Registry: only named as the type of a registry key.
package net.minecraft;

/** Registry<T> */
public interface class_2378<T> {
}
