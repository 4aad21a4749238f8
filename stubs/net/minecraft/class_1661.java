// Stand-in for Minecraft 1.20.1 PlayerInventory: 36 main slots (0-8 the hotbar), 4 armour slots and the
// offhand, 41 by index (main 0-35, armour 36-39 feet to head, offhand 40); a slot never holds null.
package net.minecraft;

/** PlayerInventory */
public class class_1661 implements class_1263 {
    public final class_2371<class_1799> main = class_2371.ofSize(36, class_1799.field_8037);
    /** Armour: 0 feet, 1 legs, 2 chest, 3 head. */
    public final class_2371<class_1799> field_7548 = class_2371.ofSize(4, class_1799.field_8037);
    /** Offhand. */
    public final class_2371<class_1799> field_7544 = class_2371.ofSize(1, class_1799.field_8037);
    /** The selected hotbar slot: the main hand. */
    public int field_7545;

    /** The stack in the selected hotbar slot. */
    public class_1799 mainHand() {
        return field_7545 >= 0 && field_7545 < 9 ? main.get(field_7545) : class_1799.field_8037;
    }

    /**
     * Inserts the stack: first into stacks of the same kind with room, then into empty main slots.
     * The stack given is reduced by what went in; true when all of it did.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // This stub tries slots from 0 up; Minecraft tries the selected slot and the offhand
        // first.
        for (int i = 0; i < main.size() && !stack.method_7960(); i++) {
            class_1799 existing = main.get(i);
            if (existing.method_7960() || !existing.canStackWith(stack)) continue;
            int move = Math.min(stack.method_7947(), existing.method_7914() - existing.method_7947());
            if (move <= 0) continue;
            existing.method_7933(move);
            stack.method_7934(move);
        }
        for (int i = 0; i < main.size() && !stack.method_7960(); i++) {
            if (!main.get(i).method_7960()) continue;
            int move = Math.min(stack.method_7947(), stack.method_7914());
            class_1799 placed = stack.method_7972();
            placed.setCount(move);
            main.set(i, placed);
            stack.method_7934(move);
        }
        return stack.method_7960();
    }

    public int method_5439() { return main.size() + field_7548.size() + field_7544.size(); }

    public class_1799 method_5438(int slot) {
        if (slot < 0) return class_1799.field_8037;
        if (slot < 36) return main.get(slot);
        if (slot < 40) return field_7548.get(slot - 36);
        if (slot == 40) return field_7544.get(0);
        return class_1799.field_8037;
    }

    public void method_5447(int slot, class_1799 stack) {
        class_1799 value = stack == null ? class_1799.field_8037 : stack;
        if (slot >= 0 && slot < 36) main.set(slot, value);
        else if (slot >= 36 && slot < 40) field_7548.set(slot - 36, value);
        else if (slot == 40) field_7544.set(0, value);
    }
}
