// Stand-in for Minecraft 1.20.1 DamageSources: makes the damage sources the host and mod use.
package net.minecraft;

/** DamageSources */
public class class_8109 {
    public static final class_8109 INSTANCE = new class_8109();

    /** Out of world: the void (it also hurts the invulnerable). */
    public class_1282 method_48829() { return new class_1282("outOfWorld", null, null); }

    /** Generic damage from nothing in particular. */
    public class_1282 method_48830() { return new class_1282("generic", null, null); }

    /** A player's melee hit. */
    public class_1282 player(class_1657 attacker) { return new class_1282("player", attacker, attacker); }

    /** An arrow, shot by its owner. */
    public class_1282 arrow(class_1665 arrow, class_1297 owner) { return new class_1282("arrow", arrow, owner); }
}
