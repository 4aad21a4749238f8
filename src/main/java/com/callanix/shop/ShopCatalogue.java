/*
 * Holds one ordered list of shop entries, filled once by the static initializer. Each entry pairs
 * a label, a currency, a count of that currency's item, a prebuilt result stack and a category.
 * The private builders create the enchanted and potion stacks that the initializer passes to add,
 * which appends to the shared list. Readers get the list through all() in insertion order, or find
 * one entry by exact name with byName. ShopMenu places entries within a category row in the same
 * order they are added here.
 */
package com.callanix.shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1887;
import net.minecraft.class_1893;

/**
 * The Bed Wars trade tree as data: every entry has a display name, a
 * price (count of one {@link Currency}) and the exact item(s) bought. One
 * source of truth - the {@link ShopMenu} display and its purchase logic both
 * read this, so the two can never drift apart.
 */
public final class ShopCatalogue {

    /** A shop category; the menu lays categories out as rows. */
    public enum Category { BLOCKS, ARMOR, TOOLS, WEAPONS, BOWS, FOOD, POTIONS }

    /**
     * price is a count of currency.item. result is a template stack: ShopMenu and ShopTrader copy
     * it with method_7972 before showing or handing it out, so the stored stack itself never
     * leaves this class.
     */
    public record Entry(String name, Currency currency, int price, class_1799 result, Category category) {}

    /**
     * Declared above the static block on purpose: Java runs static initializers in text order, so
     * moving this field below would make the first add call fail with a NullPointerException.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();

    /**
     * Appends in call order without checking names, so a duplicate name is stored twice and byName
     * returns the earlier one.
     */
    private static void add(String name, Currency currency, int price, class_1799 result, Category category) {
        ENTRIES.add(new Entry(name, currency, price, result, category));
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public static List<Entry> all() {
        return ENTRIES;
    }

    /** The first entry with this name, or null. */
    public static Entry byName(String name) {
        // Linear scan with case-sensitive equals. For example, byName("Sandstone") returns null
        // because the entry is stored as "2 Sandstone". A null argument also ends in null.
        for (Entry e : ENTRIES) {
            if (e.name().equals(name)) return e;
        }
        return null;
    }

    static {
        // Blocks
        add("2 Sandstone", Currency.BRONZE, 1, new class_1799(class_1802.field_20384, 2), Category.BLOCKS);
        add("End Stone", Currency.BRONZE, 7, new class_1799(class_1802.field_20399, 1), Category.BLOCKS);
        // The stack count matters to ShopMenu's shift-click: a block entry of 2 is bought 32 / 2 =
        // 16 times, and the 4 Ladders below 32 / 4 = 8 times.
        add("2 Glass", Currency.BRONZE, 1, new class_1799(class_1802.field_8280, 2), Category.BLOCKS);
        add("Iron Block", Currency.IRON, 3, new class_1799(class_1802.field_8773, 1), Category.BLOCKS);
        add("Cobweb", Currency.BRONZE, 16, new class_1799(class_1802.field_8786, 1), Category.BLOCKS);
        add("4 Ladders", Currency.BRONZE, 1, new class_1799(class_1802.field_8121, 4), Category.BLOCKS);

        // Armour - leather pieces, and a chain chestplate in protection tiers
        // (the menu equips bought armour straight into its slot)
        add("Leather Helmet", Currency.BRONZE, 1, armour(class_1802.field_8267, 1), Category.ARMOR);
        add("Leather Pants", Currency.BRONZE, 1, armour(class_1802.field_8570, 1), Category.ARMOR);
        add("Leather Boots", Currency.BRONZE, 1, armour(class_1802.field_8370, 1), Category.ARMOR);
        add("Chain Chestplate I", Currency.IRON, 1, armour(class_1802.field_8873, 1), Category.ARMOR);
        // The three chestplate tiers share one item and differ only in the enchantment level
        // passed to armour (1, 3, 5) and the price (1, 3, 7 iron).
        add("Chain Chestplate II", Currency.IRON, 3, armour(class_1802.field_8873, 3), Category.ARMOR);
        add("Chain Chestplate III", Currency.IRON, 7, armour(class_1802.field_8873, 5), Category.ARMOR);

        // Tools
        add("Wooden Pickaxe", Currency.BRONZE, 4, tool(class_1802.field_8647, 3), Category.TOOLS);
        add("Stone Pickaxe", Currency.IRON, 2, tool(class_1802.field_8387, 4), Category.TOOLS);
        add("Iron Pickaxe", Currency.GOLD, 1, tool(class_1802.field_8403, 5), Category.TOOLS);

        // Melee
        add("Knockback Stick", Currency.BRONZE, 8,
                enchant(new class_1799(class_1802.field_8600), class_1893.field_9121, 1), Category.WEAPONS);
        add("Gold Sword I", Currency.IRON, 1, sword(class_1802.field_8845, 1, 0), Category.WEAPONS);
        add("Gold Sword II", Currency.IRON, 3, sword(class_1802.field_8845, 3, 0), Category.WEAPONS);
        // Iron Sword is the only sword with a knockback argument above 0, so it alone gets the
        // extra field_9121 enchantment.
        add("Iron Sword", Currency.GOLD, 5, sword(class_1802.field_8371, 1, 1), Category.WEAPONS);

        // Utility
        add("TNT", Currency.IRON, 3, new class_1799(class_1802.field_8626, 1), Category.WEAPONS);
        // These utility items are filed under WEAPONS, so they share the weapons row with the
        // melee entries. That makes eight WEAPONS entries, which still fits the nine-slot row.
        add("Flint and Steel", Currency.IRON, 1, new class_1799(class_1802.field_8884, 1), Category.WEAPONS);
        add("Water Bucket", Currency.IRON, 3, new class_1799(class_1802.field_8705, 1), Category.WEAPONS);
        add("Ender Pearl", Currency.GOLD, 10, new class_1799(class_1802.field_8634, 1), Category.WEAPONS);

        // Bows and ammunition
        add("Bow I", Currency.GOLD, 3, bow(0, 0), Category.BOWS);
        add("Bow II", Currency.GOLD, 7, bow(1, 0), Category.BOWS);
        add("Bow III", Currency.GOLD, 13, bow(3, 1), Category.BOWS);
        add("Arrow", Currency.GOLD, 1, new class_1799(class_1802.field_8107, 1), Category.BOWS);

        // Food
        add("Apple", Currency.BRONZE, 1, new class_1799(class_1802.field_8279, 1), Category.FOOD);
        add("Cooked Porkchop", Currency.BRONZE, 2, new class_1799(class_1802.field_8261, 1), Category.FOOD);
        add("Cake", Currency.IRON, 1, new class_1799(class_1802.field_17534, 1), Category.FOOD);
        add("Golden Apple", Currency.GOLD, 2, new class_1799(class_1802.field_8463, 1), Category.FOOD);

        // Potions
        add("Healing I", Currency.IRON, 3, potion(class_1847.field_8963), Category.POTIONS);
        add("Healing II", Currency.IRON, 5, potion(class_1847.field_8980), Category.POTIONS);
        add("Speed", Currency.IRON, 7, potion(class_1847.field_9005), Category.POTIONS);
        add("Jump Boost", Currency.IRON, 16, potion(class_1847.field_8979), Category.POTIONS);
        add("Invisibility", Currency.IRON, 32, potion(class_1847.field_8997), Category.POTIONS);
        add("Strength", Currency.GOLD, 7, potion(class_1847.field_8978), Category.POTIONS);
        // Milk is a plain stack, not built by potion(), but it is tagged POTIONS and shown in that
        // row, which holds eight entries.
        add("Milk", Currency.IRON, 2, new class_1799(class_1802.field_8103, 1), Category.POTIONS);
        add("Fire Resistance", Currency.IRON, 4, potion(class_1847.field_8987), Category.POTIONS);
    }

    // ---- stack builders ----

    private static class_1799 armour(class_1792 item, int protection) {
        // Unlike sword and bow, there is no zero check here, so the level passed is always
        // written. field_9119 is added at level 1 on every piece.
        class_1799 stack = new class_1799(item);
        stack.method_7978(class_1893.field_9111, protection);
        stack.method_7978(class_1893.field_9119, 1);
        return stack;
    }

    /**
     * Same pattern as armour: the given enchantment level is always applied, plus field_9119 at
     * level 1.
     */
    private static class_1799 tool(class_1792 item, int efficiency) {
        class_1799 stack = new class_1799(item);
        stack.method_7978(class_1893.field_9131, efficiency);
        stack.method_7978(class_1893.field_9119, 1);
        return stack;
    }

    private static class_1799 sword(class_1792 item, int sharpness, int knockback) {
        class_1799 stack = new class_1799(item);
        stack.method_7978(class_1893.field_9118, sharpness);
        stack.method_7978(class_1893.field_9119, 1);
        // A knockback level of 0 writes nothing, so stacks built with 0 carry only two
        // enchantments.
        if (knockback > 0) stack.method_7978(class_1893.field_9121, knockback);
        return stack;
    }

    /** A bow with infinity and unbreaking, plus the given power and punch levels (0 = none). */
    private static class_1799 bow(int power, int punch) {
        class_1799 stack = new class_1799(class_1802.field_8102);
        stack.method_7978(class_1893.field_9125, 1);
        if (power > 0) stack.method_7978(class_1893.field_9103, power);
        if (punch > 0) stack.method_7978(class_1893.field_9116, punch);
        stack.method_7978(class_1893.field_9119, 1);
        return stack;
    }

    /**
     * Mutates the stack it is given and returns that same instance. The catalogue always passes a
     * fresh stack.
     */
    private static class_1799 enchant(class_1799 stack, class_1887 ench, int level) {
        stack.method_7978(ench, level);
        return stack;
    }

    private static class_1799 potion(class_1842 potion) {
        // Starts from a new single stack of field_8574 and returns whatever method_8061 yields
        // after applying the given potion.
        return class_1844.method_8061(new class_1799(class_1802.field_8574), potion);
    }

    /**
     * Static-only holder; it is never instantiated.
     */
    private ShopCatalogue() {}
}
