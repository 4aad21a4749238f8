// Stand-in for Minecraft 1.20.1 BlockView: something blocks can be read from (the world).
package net.minecraft;

/** BlockView */
public interface class_1922 {
}
