// Stand-in for Minecraft 1.20.1 NbtCompound: named tags. Number getters read any number tag and give 0
// when the key is missing or holds something else; array and compound getters give an empty one.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** NbtCompound */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public void method_10539(String key, int[] value) { entries.put(key, new Value(INT_ARRAY, value)); }

    public Set<String> method_10541() { return entries.keySet(); }

    public boolean method_10545(String key) { return entries.containsKey(key); }

    public byte[] method_10547(String key) {
        return entries.get(key) instanceof Value v && v.type() == BYTE_ARRAY ? (byte[]) v.value() : new byte[0];
    }

    public int method_10550(String key) { return number(key).intValue(); }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** Puts a tag; returns the one it replaced, or null. */
    public class_2520 method_10566(String key, class_2520 element) { return entries.put(key, element); }

    public short method_10568(String key) { return number(key).shortValue(); }

    public void method_10569(String key, int value) { entries.put(key, new Value(INT, value)); }

    public void method_10570(String key, byte[] value) { entries.put(key, new Value(BYTE_ARRAY, value)); }

    public void method_10575(String key, short value) { entries.put(key, new Value(SHORT, value)); }

    /** The tag under a key, or null. */
    public class_2520 get(String key) { return entries.get(key); }

    private Number number(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }

    public byte type() { return COMPOUND; }

    @Override
    public String toString() { return entries.toString(); }
}
