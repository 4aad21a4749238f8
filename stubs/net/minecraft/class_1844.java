// Stand-in for Minecraft 1.20.1 PotionUtil: the potion stored on a stack and its effects.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** PotionUtil */
public class class_1844 {
    public static class_1799 method_8061(class_1799 stack, class_1842 potion) {
        stack.setPotion(potion);
        return stack;
    }

    /** Fresh copies of the effects of the stack's potion (none without one). */
    public static List<class_1293> method_8067(class_1799 stack) {
        List<class_1293> effects = new ArrayList<>();
        if (stack.potion() != null) for (class_1293 effect : stack.potion().effects()) effects.add(effect.copy());
        return effects;
    }
}
