// Stand-in for Minecraft 1.20.1 NbtElement: one NBT tag; the type ids are those of the binary format.
package net.minecraft;

/** NbtElement */
public interface class_2520 {
    byte END = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7, STRING = 8,
            LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    /** The tag's type id. */
    byte type();

    /**
     * A number or array tag (byte, short, int, long, float, double, byte[], int[], long[]): the kinds the mod
     * reads and writes only through a compound's getters and setters.
     */
    final class Value implements class_2520 {
        private final byte type;
        private final Object value;

        public Value(byte type, Object value) {
            this.type = type;
            this.value = value;
        }

        public byte type() { return type; }

        /** A Number for number tags, a byte[], int[] or long[] for arrays. */
        public Object value() { return value; }

        @Override
        public String toString() { return String.valueOf(value); }
    }
}
