// Stand-in for Minecraft 1.20.1 RegistryEntry: a registered value.
package net.minecraft;

/** RegistryEntry<T> */
public interface class_6880<T> {
    /** RegistryEntry.Reference<T> */
    public static class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) { this.value = value; }

        public T comp_349() { return value; }
    }
}
