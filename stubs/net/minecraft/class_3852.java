// Stand-in for Minecraft 1.20.1 VillagerProfession: only the one profession the shop trader uses.
package net.minecraft;

/** VillagerProfession (record) */
public class class_3852 {
    /** The profession ShopTrader gives its traders. */
    public static final class_3852 field_17065 = new class_3852();

    private class_3852() {}
}
