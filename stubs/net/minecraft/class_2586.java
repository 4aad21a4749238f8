// Stand-in for Minecraft 1.20.1 BlockEntity: data attached to a block in the world (here only chests have one).
package net.minecraft;

/** BlockEntity */
public class class_2586 {
}
