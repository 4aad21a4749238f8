/*
 * Picks an inventory slot for a task by scoring every stack with a per-task function and making
 * the highest scorer the held slot. Each public select method only supplies a scorer, and the
 * shared select loop does the scanning, skipping and swapping. A stack must score above zero to be
 * chosen, so a method returns false and changes nothing when no stack qualifies. The class keeps
 * no state beside the entity, so a new instance can be made for each call.
 */
package com.callanix.bot.motor;

import java.util.function.ToIntFunction;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1661;
import net.minecraft.class_1738;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_1844;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_3222;

/** Selects the right hotbar slot for the task at hand, swapping items in from the backpack if needed. */
public final class HandManager {
    private final class_3222 entity;

    public HandManager(class_3222 entity) {
        this.entity = entity;
    }

    public boolean selectWeapon() {
        return select(this::weaponScore);
    }

    public boolean selectBlocks() {
        return select(stack -> stack.method_7909() instanceof class_1747 ? 1 : 0);
    }

    public boolean selectPickaxe() {
        return select(stack -> {
            if (!(stack.method_7909() instanceof class_1810)) return 0;
            // Any class_1810 stack scores at least 1, plus what method_8225 returns for field_9131
            // on that stack, so the higher return wins between two such stacks.
            return 1 + class_1890.method_8225(class_1893.field_9131, stack);
        });
    }

    public boolean selectGoldenApple() {
        return select(stack -> stack.method_7909() == class_1802.field_8463 ? 1 : 0);
    }

    /** Select food, preferring the highest-ranked of three kinds. */
    public boolean selectFood() {
        return select(stack -> {
            // With all three carried, field_8261 (3) beats field_8229 (2) and field_8279 (1);
            // every other item scores 0 and is never chosen.
            if (stack.method_7909() == class_1802.field_8261) return 3;
            if (stack.method_7909() == class_1802.field_8229) return 2;
            if (stack.method_7909() == class_1802.field_8279) return 1;
            return 0;
        });
    }

    public boolean selectPotion(class_1291 effect) {
        return select(stack -> {
            if (stack.method_7909() != net.minecraft.class_1802.field_8574) return 0;
            for (class_1293 inst : class_1844.method_8067(stack)) {
                if (inst.method_5579() == effect) return 1;
            }
            return 0;
        });
    }

    public boolean selectBow() {
        return select(stack -> stack.method_7909() == net.minecraft.class_1802.field_8102 ? 1 : 0);
    }

    public boolean isHolding(class_1792 item) {
        return entity.method_6047().method_7909() == item;
    }

    private int weaponScore(class_1799 stack) {
        if (stack.method_7960()) return 0;
        if (stack.method_7909() instanceof class_1829 sword) {
            int sharp = class_1890.method_8225(class_1893.field_9118, stack);
            // Example: method_8020 giving 3.0 and a field_9118 result of 2 scores 100 + 30 + 10 =
            // 140, so any class_1829 stack outranks the fixed 40 and 30 below.
            return 100 + (int) (sword.method_8020() * 10.0f) + sharp * 5;
        }
        if (stack.method_7909() instanceof class_1810) return 40;
        if (stack.method_7909() == class_1802.field_8600 && class_1890.method_8225(class_1893.field_9121, stack) > 0) return 30;
        return 0;
    }

    private boolean select(ToIntFunction<class_1799> scorer) {
        class_1661 inv = entity.method_31548();
        int bestSlot = -1;
        // Starting at zero means only positive scores count; the strict comparison keeps the
        // earlier slot on a tie, so hotbar slots beat the backpack.
        int bestScore = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            // Items of class_1738 are skipped whatever the scorer would return.
            if (stack.method_7960() || stack.method_7909() instanceof class_1738) continue;
            int score = scorer.applyAsInt(stack);
            if (score > bestScore) {
                bestScore = score;
                bestSlot = i;
            }
        }
        if (bestSlot < 0) return false;
        // Slots 0..8 are the hotbar, so selection only moves the active index.
        if (bestSlot < 9) {
            inv.field_7545 = bestSlot;
            return true;
        }
        // move the item into the active hotbar slot so the swing animation shows it
        class_1799 wanted = inv.method_5438(bestSlot).method_7972();
        // Both stacks are copied before either slot is written, so the displaced item lands in the
        // slot the chosen one left.
        class_1799 displaced = inv.method_5438(inv.field_7545).method_7972();
        inv.method_5447(inv.field_7545, wanted);
        inv.method_5447(bestSlot, displaced);
        return true;
    }
}
