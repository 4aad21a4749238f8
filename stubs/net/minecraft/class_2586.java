// Stand-in for Minecraft 1.20.1 BlockEntity: data attached to a block in the world (here only chests have one).
package net.minecraft;

/** BlockEntity */
public class class_2586 {
    /** Marks it changed, to be saved; the stand-in keeps everything in memory, so nothing to do. */
    public void method_5431() {  }
}
