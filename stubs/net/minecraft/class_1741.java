// Stand-in for Minecraft 1.20.1 ArmorMaterial: what a piece of armour is made of, by name.
package net.minecraft;

/** ArmorMaterial */
public interface class_1741 {
    class_1741 LEATHER = () -> "leather";
    class_1741 CHAINMAIL = () -> "chainmail";
    class_1741 IRON = () -> "iron";
    class_1741 DIAMOND = () -> "diamond";

    String method_7694();
}
