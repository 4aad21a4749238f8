// Stand-in for Minecraft 1.20.1 StatusEffect: a kind of effect, by name; an instant one acts once.
package net.minecraft;

/** StatusEffect */
public class class_1291 {
    private final String name;
    private final boolean instant;

    public class_1291(String name, boolean instant) {
        this.name = name;
        this.instant = instant;
    }

    public String name() { return name; }

    public boolean instant() { return instant; }

    @Override
    public String toString() { return name; }
}
