package com.callanix.shop;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

/** The three Bed Wars currencies, priced against and paid with item stacks. */
public enum Currency {
    BRONZE(class_1802.field_8621, "Bronze"),
    IRON(class_1802.field_8620, "Iron"),
    GOLD(class_1802.field_8695, "Gold");

    /**
     * The item is compared by identity when counting and taking payment, so any stack of this item
     * counts as currency.
     */
    public final class_1792 item;
    public final String displayName;

    Currency(class_1792 item, String displayName) {
        this.item = item;
        this.displayName = displayName;
    }
}
