// Stand-in for Minecraft 1.20.1 ItemConvertible: something an item stack can be made of (items; blocks).
package net.minecraft;

/** ItemConvertible */
public interface class_1935 {
}
