// Stand-in for Minecraft 1.20.1 ScreenHandlerType: the kind of screen, here only its grid size.
package net.minecraft;

/** ScreenHandlerType<T> */
public class class_3917<T extends class_1703> {
    /** The generic chest screen of 9 columns and 6 rows. */
    public static final class_3917<?> field_17327 = new class_3917<>(9, 6);

    public final int columns;
    public final int rows;

    private class_3917(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }
}
