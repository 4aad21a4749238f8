// Stand-in for Minecraft 1.20.1 NamedScreenHandlerFactory: a screen factory with a title.
package net.minecraft;

/** NamedScreenHandlerFactory */
public interface class_3908 extends class_1270 {
    /** The title the screen shows. */
    class_2561 title();
}
