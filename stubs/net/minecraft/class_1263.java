// Stand-in for Minecraft 1.20.1 Inventory: numbered slots of item stacks (a chest's, a player's).
package net.minecraft;

/** Inventory (Clearable.clear folded in) */
public interface class_1263 {
    int method_5439();
    class_1799 method_5438(int slot);
    void method_5447(int slot, class_1799 stack);
    void method_5431();
    void method_5448();
}
