// Stand-in for Minecraft 1.20.1 GameVersion: the running game's version.
package net.minecraft;

/** GameVersion */
public interface class_6489 {
    class_6595 method_37912();
}
