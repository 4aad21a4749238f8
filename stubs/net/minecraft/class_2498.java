// Stand-in for Minecraft 1.20.1 BlockSoundGroup: the sounds of a kind of block (only placing is asked for).
package net.minecraft;

/** BlockSoundGroup */
public class class_2498 {
    public static final class_2498 STONE = new class_2498("stone");
    public static final class_2498 WOOD = new class_2498("wood");
    public static final class_2498 WOOL = new class_2498("wool");
    public static final class_2498 GLASS = new class_2498("glass");
    public static final class_2498 METAL = new class_2498("metal");
    public static final class_2498 GRASS = new class_2498("grass");

    private final class_3414 placeSound;

    private class_2498(String material) { placeSound = new class_3414("minecraft:block." + material + ".place"); }

    public class_3414 method_10598() { return placeSound; }
}
