// Stand-in for Minecraft 1.20.1 ChestBlockEntity: the 27 slots of a placed chest.
package net.minecraft;

/** ChestBlockEntity */
public class class_2595 extends class_2586 implements class_1263 {
    private final class_1799[] slots = new class_1799[27];

    public int method_5439() { return slots.length; }

    /** The stack in a slot; the empty stack where nothing was put. */
    public class_1799 method_5438(int slot) {
        return slots[slot] == null ? class_1799.field_8037 : slots[slot];
    }

    public void method_5447(int slot, class_1799 stack) { slots[slot] = stack; }

    public void method_5448() { java.util.Arrays.fill(slots, null); }
}
