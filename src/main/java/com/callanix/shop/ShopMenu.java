/*
 * Runs a six-row chest menu that shows catalogue entries in its top 54 slots and the buyer's own
 * inventory in the slots below. The constructor fills a private display inventory with decorated
 * copies of each entry. It also records which entry sits in each slot in a parallel list, indexed
 * by slot. Clicks on the top slots are handled here and become purchases. A purchase counts the
 * currency item across the player's inventory, removes the price and gives a copy of the result,
 * swapping armour into its equipment slot. Clicks anywhere else get the default handling.
 */
package com.callanix.shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_747;

/**
 * The Bed Wars shop: an ordinary 6-row chest GUI showing the
 * {@link ShopCatalogue} entries with their prices. Clicking an entry buys it
 * here on the server: count the matching currency in the buyer's inventory,
 * consume it on success, and hand over the item (auto-equipping armour into
 * its slot so a click is a full purchase). Shift-click buys about 32 blocks,
 * or four of anything else.
 */
public final class ShopMenu extends class_1703 {

    /**
     * SIZE = 6 * 9 = 54. It sets the display inventory size and marks which click indices count as
     * shop slots.
     */
    private static final int ROWS = 6;
    private static final int COLUMNS = 9;
    private static final int SIZE = ROWS * COLUMNS;

    private final class_1263 display = new class_1277(SIZE);
    /**
     * Purchases credit and charge this player, not the player passed into method_7593.
     */
    private final class_3222 player;

    /** The catalogue entry behind each display slot (null for blanks/spacers). */
    private final List<ShopCatalogue.Entry> slotEntries = new ArrayList<>();

    /**
     * buildDisplay runs before any slot is added, so the icons are in place first. The display
     * slots are added first and take menu indices 0..53, storage takes 54..80 and the hotbar
     * 81..89. This ordering is why method_7593 treats an index below SIZE as a shop slot.
     */
    public ShopMenu(int syncId, class_1661 playerInventory, class_3222 player) {
        super(class_3917.field_17327, syncId);
        this.player = player;
        buildDisplay();

        // the chest itself
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // Each slot sits at x = 8 + col * 18, y = 18 + row * 18. For example, row 5,
                // column 8 is at (152, 108).
                method_7621(new class_1735(display, col + row * COLUMNS, 8 + col * 18, 18 + row * 18));
            }
        }
        // the buyer's own inventory: 3 rows of storage, then the hotbar
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // The inventory index is col + row * 9 + 9, covering 9..35. For example, row 0,
                // column 0 maps to index 9, above the hotbar's 0..8.
                method_7621(new class_1735(playerInventory, col + row * COLUMNS + COLUMNS, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < COLUMNS; col++) {
            // The hotbar uses player-inventory indices 0..8, drawn on its own line at y = 198.
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 198));
        }
    }

    /** Lays the catalogue out as six category rows. */
    private void buildDisplay() {
        // Pre-fills all 54 positions with null so that set() works for any slot. Slots left null
        // are blanks, and clicking them buys nothing.
        for (int i = 0; i < SIZE; i++) slotEntries.add(null);
        // The list index is the display row. Row 2 lists TOOLS and then BOWS, so the three tools
        // take slots 18..20, the four bows take 21..24, and slots 25 and 26 stay empty.
        List<List<ShopCatalogue.Category>> rows = List.of(
                List.of(ShopCatalogue.Category.BLOCKS),
                List.of(ShopCatalogue.Category.ARMOR),
                List.of(ShopCatalogue.Category.TOOLS, ShopCatalogue.Category.BOWS),
                List.of(ShopCatalogue.Category.WEAPONS),
                List.of(ShopCatalogue.Category.FOOD),
                List.of(ShopCatalogue.Category.POTIONS));
        for (int row = 0; row < ROWS && row < rows.size(); row++) {
            int slot = row * COLUMNS;
            int rowEnd = slot + COLUMNS;
            for (ShopCatalogue.Category category : rows.get(row)) {
                for (ShopCatalogue.Entry entry : ShopCatalogue.all()) {
                    if (entry.category() != category) continue;
                    // Once the row is full, break ends this category. Any further entries are left
                    // off rather than wrapping onto the next row.
                    if (slot >= rowEnd || slot >= SIZE) break;
                    display.method_5447(slot, decorate(entry));
                    slotEntries.set(slot, entry);
                    slot++;
                }
            }
            // unused slots in the row stay empty
        }
    }

    /** A display copy of the bought item with price and "Click to buy" lore lines. */
    private class_1799 decorate(ShopCatalogue.Entry entry) {
        // Copied so the added name and lore never reach the catalogue's template stack, which
        // purchases copy and hand out.
        class_1799 icon = entry.result().method_7972();
        icon.method_7977(class_2561.method_43470(entry.name()).method_27692(class_124.field_1054)
                .method_27694(s -> s.method_10978(false)));
        // A switch expression must be exhaustive. Since it has no default, adding a Currency
        // constant without a case here will not compile.
        class_124 colour = switch (entry.currency()) {
            case BRONZE -> class_124.field_1065;
            case IRON -> class_124.field_1068;
            case GOLD -> class_124.field_1054;
        };
        // method_7911 returns the stack's "display" compound. Each lore line is stored as a string
        // tag holding the serialized text. For End Stone, the first line reads "7 Bronze".
        class_2487 display = icon.method_7911("display");
        class_2499 lore = new class_2499();
        lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(
                class_2561.method_43470(entry.price() + " " + entry.currency().displayName)
                        .method_27692(colour).method_27694(s -> s.method_10978(false)))));
        lore.add(class_2519.method_23256(class_2561.class_2562.method_10867(
                class_2561.method_43470("Click to buy").method_27692(class_124.field_1080)
                        .method_27694(s -> s.method_10978(false)))));
        display.method_10566("Lore", lore);
        return icon;
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Negative indices and the player's own slots (54 and up) get the default click handling.
        // Shop slots never reach super, so their icons cannot be picked up.
        if (slotIndex < 0 || slotIndex >= SIZE) {
            super.method_7593(slotIndex, button, actionType, player);
            return;
        }
        ShopCatalogue.Entry entry = slotEntries.get(slotIndex);
        if (entry != null) {
            int purchases = 1;
            // For example, 2 Sandstone gives 32 / 2 = 16 attempts and End Stone gives 32. A block
            // stack larger than 32 would give 32 / n = 0, which is raised to 1. Non-block entries
            // always get 4 attempts.
            if (actionType == class_1713.field_7794) {
                // shift-click: about 32 blocks, four of anything else
                int perBuy = Math.max(1, entry.result().method_7947());
                purchases = entry.category() == ShopCatalogue.Category.BLOCKS
                        ? Math.max(1, 32 / perBuy) : 4;
            }
            int bought = 0;
            // Stops at the first purchase the player cannot afford. Only the first attempt reports
            // a shortfall, so a shift-click that manages 3 of 4 purchases shows no error.
            while (bought < purchases && attemptPurchase(entry, bought == 0)) {
                bought++;
            }
            if (bought > 1) {
                this.player.method_7353(class_2561.method_43470("Bought " + entry.name() + " x" + bought)
                        .method_27692(class_124.field_1060), true);
            }
        }
        // Runs after every top-slot click, including clicks on blanks, so the client view matches
        // the server.
        method_7623(); // resync the display so nothing ghosts client-side
    }

    /**
     * If the player holds too little, it returns false and leaves the inventory untouched.
     * Otherwise it charges the full price before delivering.
     */
    private boolean attemptPurchase(ShopCatalogue.Entry entry, boolean loudFailure) {
        // For example, a price of 7 with 5 held sends "Not enough Bronze (5/7)".
        int held = countCurrency(entry.currency());
        if (held < entry.price()) {
            if (loudFailure) {
                player.method_7353(class_2561.method_43470("Not enough " + entry.currency().displayName
                        + " (" + held + "/" + entry.price() + ")").method_27692(class_124.field_1061), true);
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_15008,
                        class_3419.field_15248, 0.6f, 1f);
            }
            return false;
        }
        // The count above guarantees the full amount is present, so takeCurrency removes all of
        // it.
        takeCurrency(entry.currency(), entry.price());

        // deliver, auto-equipping armour so a click is a full purchase
        class_1799 bought = entry.result().method_7972();
        if (bought.method_7909() instanceof class_1738 armour) {
            // The equipment slot index from method_5927 picks the entry in field_7548. Any piece
            // already worn is offered back to the inventory first, and the result of that offer is
            // not checked.
            int slot = armour.method_7685().method_5927();
            class_1799 existing = player.method_31548().field_7548.get(slot);
            if (!existing.method_7960()) player.method_31548().method_7394(existing);
            player.method_31548().field_7548.set(slot, bought);
        } else if (!player.method_31548().method_7394(bought)) {
            player.method_7328(bought, false);
        }
        player.method_7353(class_2561.method_43470("Bought " + entry.name()).method_27692(class_124.field_1060), true);
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14622.comp_349(),
                class_3419.field_15248, 0.7f, 1.4f);
        return true;
    }

    /**
     * Sums every slot up to method_5439, matching on item alone. Stacks of the currency item with
     * extra data count the same as plain ones.
     */
    private int countCurrency(Currency currency) {
        int total = 0;
        var inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() == currency.item) total += stack.method_7947();
        }
        return total;
    }

    /**
     * Takes from the lowest index first. For example, with stacks of 3 then 5 and an amount of 6,
     * it takes 3 and then 3, leaving 2. Slots it empties are set to field_8037.
     */
    private void takeCurrency(Currency currency, int amount) {
        int remaining = amount;
        var inv = player.method_31548();
        for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() == currency.item) {
                int take = Math.min(remaining, stack.method_7947());
                stack.method_7934(take);
                remaining -= take;
                if (stack.method_7960()) inv.method_5447(i, class_1799.field_8037);
            }
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Always returns the empty stack, for every index.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public boolean method_7613(class_1799 stack, class_1735 slot) {
        // Returns false for any slot backed by the display inventory, and true for all others.
        return slot.field_7871 != display;
    }

    /** Opens the shop for a player. */
    public static void open(class_3222 player) {
        // The factory ignores its third argument and uses the captured player, so the menu charges
        // the player this method was called for.
        player.method_17355(new class_747(
                (syncId, inventory, p) -> new ShopMenu(syncId, inventory, player),
                class_2561.method_43470("Bed Wars Shop")));
    }

    /** A blank display item. */
    public static class_1799 filler() {
        // Each call returns a new stack of field_8871.
        return new class_1799(class_1802.field_8871);
    }
}
