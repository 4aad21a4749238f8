// Stand-in for Minecraft 1.20.1 PosArgument: a parsed position resolved against a command source.
package net.minecraft;

public interface class_2267 {
    class_2338 toBlockPos(class_2168 source);
}
