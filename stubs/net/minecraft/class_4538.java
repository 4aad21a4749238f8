// Stand-in for Minecraft 1.20.1 WorldView: a readable world.
package net.minecraft;

/** WorldView */
public interface class_4538 extends class_1922 {
}
