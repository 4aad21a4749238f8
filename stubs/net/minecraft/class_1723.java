// Stand-in for Minecraft 1.20.1 PlayerScreenHandler: the player's own inventory screen, open
// whenever no other screen is; slot i is inventory index i (36 main, 4 armour, offhand).
package net.minecraft;

/** PlayerScreenHandler */
public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(null, 0);
        // Minecraft orders these slots differently, with the crafting grid first.
        for (int i = 0; i < inventory.method_5439(); i++) method_7621(new class_1735(inventory, i, 0, 0));
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    /** Quick-move is not modelled for the player's own screen: nothing moves. */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }
}
