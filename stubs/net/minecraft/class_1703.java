// Stand-in for Minecraft 1.20.1 ScreenHandler: a screen's slots in the order added, a cursor stack,
// and the slot-click entry point, handled plainly (a click swaps the slot with the cursor,
// a shift-click asks the subclass to quick-move). Nothing is sent to a client.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** ScreenHandler */
public abstract class class_1703 {
    public final class_3917<?> type;
    public final int syncId;
    /** The slots in the order the screen added them; a click names one by its place here. */
    public final List<class_1735> slots = new ArrayList<>();
    /** The stack the player holds on the cursor between clicks. */
    public class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    /** A click on a slot: quick-move on shift, otherwise swap the slot's stack with the cursor. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        if (actionType == class_1713.field_7794) {
            method_7601(player, slotIndex);
            return;
        }
        // This stub always swaps and ignores the button; Minecraft merges matching stacks, and a
        // right click moves one item.
        class_1735 slot = slots.get(slotIndex);
        class_1799 held = cursor;
        cursor = slot.stack();
        slot.set(held);
    }

    public abstract boolean method_7597(class_1657 player);

    /** Quick-move of the stack in a slot; returns what moved. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** Whether a collecting double-click may take from this slot. */
    public boolean method_7613(class_1799 stack, class_1735 slot) { return true; }

    protected class_1735 method_7621(class_1735 slot) {
        slot.id = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Sends the screen's contents to the client: the stand-in has none, so nothing. */
    public void method_7623() { }

    /** The screen as a client shows it: the title, then each non-empty slot with name, count and lore. */
    public List<String> view(String title) {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        for (class_1735 slot : slots) {
            class_1799 stack = slot.stack();
            if (!stack.method_7960()) lines.add(slot.id + ": " + describe(stack));
        }
        return lines;
    }

    /** A stack's name, its count when more than one, and its lore lines (from the display NBT). */
    public static String describe(class_1799 stack) {
        StringBuilder text = new StringBuilder(stack.name());
        if (stack.method_7947() > 1) text.append(" x").append(stack.method_7947());
        class_1799 copy = stack.method_7972();
        if (copy.method_7911("display").get("Lore") instanceof class_2499 lore) {
            for (int i = 0; i < lore.size(); i++) {
                if (lore.get(i) instanceof class_2519 line) text.append(" | ").append(textOf(line.value()));
            }
        }
        return text.toString();
    }

    /** The plain text of a JSON text written by class_2561.class_2562 (its "text" value, unescaped). */
    private static String textOf(String json) {
        int start = json.indexOf("\"text\":\"");
        if (start < 0) return json;
        StringBuilder text = new StringBuilder();
        for (int i = start + 8; i < json.length() && json.charAt(i) != '"'; i++) {
            if (json.charAt(i) == '\\') i++;
            text.append(json.charAt(i));
        }
        return text.toString();
    }
}
