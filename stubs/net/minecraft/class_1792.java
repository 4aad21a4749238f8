// Stand-in for Minecraft 1.20.1 Item: a kind of item with a name and a maximum stack size; usable items
// (food, potions, the bow) say how long a use takes and what finishing or releasing it does.
package net.minecraft;

/** Item */
public class class_1792 implements class_1935 {
    private final String name;
    private final int maxCount;

    public class_1792(String name, int maxCount) {
        this.name = name;
        this.maxCount = maxCount;
    }

    public String name() { return name; }

    public int maxCount() { return maxCount; }

    /** Ticks a use takes; 0 when the item cannot be used. */
    public int useTicks() { return 0; }

    /** A use that ran its full time (eaten, drunk). */
    public void finishUsing(class_1799 stack, class_1309 user) { }

    /** A use released before it finished (a bow shoots); nothing for most items. */
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) { }

    @Override
    public String toString() { return name; }
}
