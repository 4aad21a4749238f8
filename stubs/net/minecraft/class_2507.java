// Stand-in for Minecraft 1.20.1 NbtIo: gzip-compressed NBT in the binary format (big-endian, every tag type,
// a root compound with a name), as .schem files are stored.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** NbtIo */
public class class_2507 {
    /** How deep lists and compounds may nest before the data is taken as corrupt. */
    private static final int MAX_DEPTH = 512;

    /** Reads a gzip-compressed root compound (its name is ignored). */
    public static class_2487 method_10629(InputStream stream) throws IOException {
        // The stream is never closed here, unlike Minecraft's NbtIo, which closes it once the
        // compound has been read.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        byte type = in.readByte();
        if (type != class_2520.COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (class_2487) read(in, type, 0);
    }

    /** Writes the compound, gzip-compressed, as a root compound with an empty name. */
    public static void method_30614(class_2487 compound, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(class_2520.COMPOUND);
            out.writeUTF("");
            write(out, compound);
        }
    }

    private static class_2520 read(DataInput in, byte type, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        switch (type) {
            case class_2520.BYTE: return new class_2520.Value(type, in.readByte());
            case class_2520.SHORT: return new class_2520.Value(type, in.readShort());
            case class_2520.INT: return new class_2520.Value(type, in.readInt());
            case class_2520.LONG: return new class_2520.Value(type, in.readLong());
            case class_2520.FLOAT: return new class_2520.Value(type, in.readFloat());
            case class_2520.DOUBLE: return new class_2520.Value(type, in.readDouble());
            case class_2520.BYTE_ARRAY: {
                byte[] bytes = new byte[length(in)];
                in.readFully(bytes);
                return new class_2520.Value(type, bytes);
            }
            case class_2520.STRING: return class_2519.method_23256(in.readUTF());
            case class_2520.LIST: {
                byte elementType = in.readByte();
                int size = length(in);
                if (elementType == class_2520.END && size > 0) throw new IOException("Missing type on list tag");
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(read(in, elementType, depth + 1));
                return list;
            }
            case class_2520.COMPOUND: {
                class_2487 compound = new class_2487();
                byte entryType;
                while ((entryType = in.readByte()) != class_2520.END) {
                    String key = in.readUTF();
                    compound.method_10566(key, read(in, entryType, depth + 1));
                }
                return compound;
            }
            case class_2520.INT_ARRAY: {
                int[] ints = new int[length(in)];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new class_2520.Value(type, ints);
            }
            case class_2520.LONG_ARRAY: {
                long[] longs = new long[length(in)];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new class_2520.Value(type, longs);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0) throw new IOException("Negative NBT length " + length);
        return length;
    }

    private static void write(DataOutput out, class_2520 tag) throws IOException {
        if (tag instanceof class_2487 compound) {
            for (String key : compound.method_10541()) {
                class_2520 entry = compound.get(key);
                out.writeByte(entry.type());
                out.writeUTF(key);
                write(out, entry);
            }
            out.writeByte(class_2520.END);
        } else if (tag instanceof class_2499 list) {
            out.writeByte(list.elementType());
            out.writeInt(list.size());
            for (int i = 0; i < list.size(); i++) write(out, list.get(i));
        } else if (tag instanceof class_2519 string) {
            out.writeUTF(string.value());
        } else {
            Object value = ((class_2520.Value) tag).value();
            switch (tag.type()) {
                case class_2520.BYTE -> out.writeByte((Byte) value);
                case class_2520.SHORT -> out.writeShort((Short) value);
                case class_2520.INT -> out.writeInt((Integer) value);
                case class_2520.LONG -> out.writeLong((Long) value);
                case class_2520.FLOAT -> out.writeFloat((Float) value);
                case class_2520.DOUBLE -> out.writeDouble((Double) value);
                case class_2520.BYTE_ARRAY -> {
                    byte[] bytes = (byte[]) value;
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
                case class_2520.INT_ARRAY -> {
                    int[] ints = (int[]) value;
                    out.writeInt(ints.length);
                    for (int i : ints) out.writeInt(i);
                }
                case class_2520.LONG_ARRAY -> {
                    long[] longs = (long[]) value;
                    out.writeInt(longs.length);
                    for (long l : longs) out.writeLong(l);
                }
                default -> throw new IOException("Cannot write NBT tag type " + tag.type());
            }
        }
    }
}
