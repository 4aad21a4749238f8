// Stand-in for Minecraft 1.20.1 Inventory: numbered slots of item stacks (a chest's, a player's).
package net.minecraft;

/** Inventory (Clearable.clear folded in) */
public interface class_1263 {
    int method_5439();
    class_1799 method_5438(int slot);
    void method_5447(int slot, class_1799 stack);

    /** Marks the inventory changed: nothing to sync in the stand-in. */
    default void method_5431() { }

    /** Empties every slot. */
    default void method_5448() {
        for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037);
    }
}
