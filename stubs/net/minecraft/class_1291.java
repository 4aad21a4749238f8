// Stand-in for Minecraft 1.20.1 StatusEffect: a kind of effect, by name; an instant one acts once.
package net.minecraft;

/** StatusEffect */
public class class_1291 {
    private final String name;

    public class_1291(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
