// Stand-in for Minecraft 1.20.1 DefaultedList: a fixed-size list whose empty slots hold a default value.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> items;

    private class_2371(List<E> items) { this.items = items; }

    /** A list of {@code size} slots, each holding {@code defaultValue}. */
    public static <E> class_2371<E> ofSize(int size, E defaultValue) {
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)));
    }

    @Override
    public E get(int index) { return items.get(index); }

    /**
     * Null is stored here, while Minecraft's list rejects a null element.
     */
    @Override
    public E set(int index, E element) { return items.set(index, element); }

    @Override
    public int size() { return items.size(); }
}
