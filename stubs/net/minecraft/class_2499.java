// Stand-in for Minecraft 1.20.1 NbtList: a list of tags that are all of one type.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** NbtList (AbstractNbtList level collapsed) */
public class class_2499 implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();
    private byte elementType = END;

    public class_2520 get(int index) { return elements.get(index); }

    public int size() { return elements.size(); }

    /** Adds a tag; false when it is of another type than the ones already in the list. */
    public boolean add(class_2520 element) {
        // A tag of another type gives false here, but Minecraft's NbtList throws instead.
        if (elementType == END) elementType = element.type();
        else if (element.type() != elementType) return false;
        return elements.add(element);
    }

    /** The type of the elements (END while empty). */
    public byte elementType() { return elementType; }

    public byte type() { return LIST; }

    @Override
    public String toString() { return elements.toString(); }
}
