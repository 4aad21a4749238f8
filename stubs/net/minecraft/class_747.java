// Stand-in for Minecraft 1.20.1 SimpleNamedScreenHandlerFactory: a factory plus the screen's title.
package net.minecraft;

/** SimpleNamedScreenHandlerFactory */
public class class_747 implements class_3908 {
    private final class_1270 baseFactory;
    private final class_2561 name;

    public class_747(class_1270 baseFactory, class_2561 name) {
        this.baseFactory = baseFactory;
        this.name = name;
    }

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return baseFactory.createMenu(syncId, playerInventory, player);
    }

    @Override
    public class_2561 title() { return name; }
}
