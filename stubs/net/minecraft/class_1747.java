// Stand-in for Minecraft 1.20.1 BlockItem: an item that places its block.
package net.minecraft;

/** BlockItem */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(String name, class_2248 block) {
        super(name, 64);
        this.block = block;
    }

    public class_2248 method_7711() { return block; }
}
