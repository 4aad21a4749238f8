// Stand-in for Minecraft 1.20.1 Position: a point in the world (Vec3d is the one kind there is).
package net.minecraft;

/** Position */
public interface class_2374 {
}
