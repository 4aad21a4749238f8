package com.callanix.combat;

import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_5134;

/**
 * Swing-speed switch between the two combat eras. In {@link Mode#LEGACY_1_8}
 * an entity's attack speed is pushed to 100/s, so the vanilla cooldown meter
 * is effectively always full. In {@link Mode#MODERN_1_9} it is set to the
 * default 4/s.
 *
 * The mode is global state so the rules engine can read it without plumbing
 * a 1.8-vs-1.9 flag through every caller.
 */
public final class CombatSettings {
    public enum Mode {
        /** 1.8-style combat: no effective attack cooldown. */
        LEGACY_1_8,
        /** 1.9+ combat: default attack cooldown. */
        MODERN_1_9
    }

    /**
     * Starts in legacy mode, so entities get the 100/s swing speed until setMode switches it.
     */
    private static Mode mode = Mode.LEGACY_1_8;

    private static final double LEGACY_ATTACK_SPEED = 100.0;
    private static final double MODERN_ATTACK_SPEED = 4.0;

    public static Mode mode() { return mode; }

    public static boolean isLegacy() { return mode == Mode.LEGACY_1_8; }

    public static void setMode(Mode newMode) {
        // Only entities that later pass through apply pick up the new mode; setting it does not
        // touch existing attack speed attributes.
        mode = newMode;
    }

    /**
     * Push the current mode's swing speed onto the entity's attack speed
     * attribute. No-op if the entity has no such attribute.
     */
    public static void apply(class_1309 entity) {
        class_1324 attackSpeed = entity.method_5996(class_5134.field_23723);
        if (attackSpeed == null) return;
        // Overwrites the base value, so running apply again in the same mode leaves the speed
        // unchanged.
        attackSpeed.method_6192(isLegacy() ? LEGACY_ATTACK_SPEED : MODERN_ATTACK_SPEED);
    }

    private CombatSettings() {}
}
