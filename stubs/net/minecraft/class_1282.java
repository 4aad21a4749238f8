// Stand-in for Minecraft 1.20.1 DamageSource: a named kind of damage with its direct source and attacker.
package net.minecraft;

/** DamageSource */
public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(String name, class_1297 source, class_1297 attacker) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
    }

    /** "generic", "outOfWorld", "player" or "arrow". */
    public String method_5525() { return name; }

    /** The entity that dealt the damage directly (the arrow, or the attacker itself). */
    public class_1297 method_5526() { return source; }

    /** The entity responsible (the player who shot or hit). */
    public class_1297 method_5529() { return attacker; }

    public boolean isOutOfWorld() { return name.equals("outOfWorld"); }
}
