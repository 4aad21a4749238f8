// Stand-in for Minecraft 1.20.1 EnchantmentHelper: enchantment levels read off stacks.
package net.minecraft;

/** EnchantmentHelper */
public class class_1890 {
    /** The knockback level of the entity's held item. */
    public static int method_8205(class_1309 entity) {
        return method_8225(class_1893.field_9121, entity.method_6047());
    }

    public static int method_8225(class_1887 enchantment, class_1799 stack) {
        return stack.enchantmentLevel(enchantment);
    }
}
