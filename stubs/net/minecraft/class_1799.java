// Stand-in for Minecraft 1.20.1 ItemStack: an item and a count, with enchantments, a potion, a custom
// name and an NBT compound; copies are deep. The empty stack (count 0) reads as air and never changes.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** ItemStack */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_1887, Integer> enchantments = new LinkedHashMap<>();
    private class_1842 potion;
    private class_2561 customName;
    private class_2487 nbt;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        // A convertible that is not an item becomes air here; Minecraft asks it for its item.
        this.item = item instanceof class_1792 i ? i : class_1802.AIR;
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; }

    /** The named compound of the stack's NBT, created when missing. */
    public class_2487 method_7911(String key) {
        if (this == field_8037) return new class_2487();
        if (nbt == null) nbt = new class_2487();
        if (!nbt.method_10545(key)) nbt.method_10566(key, new class_2487());
        return nbt.method_10562(key);
    }

    public int method_7914() { return item.maxCount(); }

    public void method_7933(int amount) { setCount(count + amount); }

    public void method_7934(int amount) { setCount(count - amount); }

    public void setCount(int count) {
        // Negative counts become 0 here; Minecraft stores the value given.
        if (this != field_8037) this.count = Math.max(0, count);
    }

    /** Ticks the item takes to use (32 to eat or drink, 72000 for a bow); 0 when it cannot be used. */
    public int method_7935() { return method_7909().useTicks(); }

    public int method_7947() { return method_7960() ? 0 : count; }

    public boolean method_7960() { return this == field_8037 || item == class_1802.AIR || count <= 0; }

    /** A deep copy (the empty stack stays the empty stack). */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.enchantments.putAll(enchantments);
        copy.potion = potion;
        copy.customName = customName;
        if (nbt != null) copy.nbt = (class_2487) copyTag(nbt);
        return copy;
    }

    public class_1799 method_7977(class_2561 name) {
        if (this != field_8037) customName = name;
        return this;
    }

    public void method_7978(class_1887 enchantment, int level) {
        if (this != field_8037) enchantments.put(enchantment, level);
    }

    public int enchantmentLevel(class_1887 enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    public class_1842 potion() { return potion; }

    public void setPotion(class_1842 potion) {
        if (this != field_8037) this.potion = potion;
    }

    /** The custom name, else the item's name. */
    public String name() { return customName != null ? customName.getString() : method_7909().name(); }

    /** Whether the two stacks may merge: the same item with the same enchantments, potion and name. */
    public boolean canStackWith(class_1799 other) {
        // A stack with NBT never merges here; Minecraft merges stacks whose NBT is equal.
        return method_7909() == other.method_7909() && enchantments.equals(other.enchantments)
                && potion == other.potion && Objects.equals(name(), other.name()) && nbt == null && other.nbt == null;
    }

    /** A deep copy of a tag: compounds and lists are rebuilt, other tags never change. */
    private static class_2520 copyTag(class_2520 tag) {
        if (tag instanceof class_2487 compound) {
            class_2487 copy = new class_2487();
            for (String key : compound.method_10541()) copy.method_10566(key, copyTag(compound.get(key)));
            return copy;
        }
        if (tag instanceof class_2499 list) {
            class_2499 copy = new class_2499();
            for (int i = 0; i < list.size(); i++) copy.add(copyTag(list.get(i)));
            return copy;
        }
        return tag;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(method_7947() + " " + name());
        if (potion != null) text.append(" of ").append(potion.name());
        if (!enchantments.isEmpty()) {
            StringBuilder list = new StringBuilder();
            enchantments.forEach((e, level) -> list.append(list.length() == 0 ? "" : ", ").append(e.name()).append(' ').append(level));
            text.append(" [").append(list).append(']');
        }
        return text.toString();
    }
}
