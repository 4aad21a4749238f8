// Stand-in for Minecraft 1.20.1 ChestBlockEntity: the 27 slots of a placed chest.
package net.minecraft;

/** ChestBlockEntity */
public class class_2595 extends class_2586 implements class_1263 {
    private final class_1277 slots = new class_1277(27);

    public int method_5439() { return slots.method_5439(); }

    public class_1799 method_5438(int slot) { return slots.method_5438(slot); }

    public void method_5447(int slot, class_1799 stack) { slots.method_5447(slot, stack); }
}
