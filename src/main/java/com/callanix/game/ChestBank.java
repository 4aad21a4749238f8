package com.callanix.game;

import com.callanix.bot.Bot;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;

/**
 * The team's shared chest: bots bank surplus resources and spare gear, and
 * pull back what has been banked.
 */
public final class ChestBank {

    /** Currencies the bank accepts. */
    private static final class_1792[] BANKABLE = {
            Currency.BRONZE.item, Currency.IRON.item, Currency.GOLD.item
    };

    /** Currency a bot keeps on hand when depositing. */
    private static final int KEEP_IN_HAND = 8;

    /** Whether the stack is a kind of gear that may be banked when spare. */
    private static boolean isSpareGear(class_1799 stack) {
        class_1792 i = stack.method_7909();
        return i == class_1802.field_8102
                || i instanceof class_1829
                || i instanceof class_1810
                || i instanceof class_1738
                || i == class_1802.field_8463;
    }

    /** The container at the given position, or null. */
    public static class_1263 chestAt(
            class_3218 world, class_2338 pos) {
        if (pos == null) return null;
        class_2586 be = world.method_8321(pos);
        // Any other block entity, or none at all, yields null.
        return be instanceof class_1263 inv ? inv : null;
    }

    /** Deposit surplus currency. Returns true if anything moved. */
    public static boolean deposit(class_3218 world,
                                  Bot bot, Team team) {
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return false;
        boolean moved = false;
        class_1661 inv = bot.entity.method_31548();
        for (class_1792 cur : BANKABLE) {
            int have = count(inv, cur);
            // A bot holding 20 of a currency banks 12 of it and keeps 8.
            int surplus = have - KEEP_IN_HAND;
            if (surplus <= 0) continue;
            int toDeposit = surplus;
            for (int s = 0; s < inv.method_5439() && toDeposit > 0; s++) {
                class_1799 stack = inv.method_5438(s);
                if (stack.method_7909() != cur) continue;
                int take = Math.min(toDeposit, stack.method_7947());
                // Stops on this currency when the chest refuses the items. The bot then keeps
                // whatever was not moved.
                if (!insert(chest, new class_1799(cur, take))) break;
                stack.method_7934(take);
                // A stack drained to zero is replaced by the empty stack.
                if (stack.method_7960()) inv.method_5447(s, class_1799.field_8037);
                toDeposit -= take;
                moved = true;
            }
        }
        // Bank spare or outclassed gear too.
        moved |= depositSpares(chest, bot);
        return moved;
    }

    /** Bank duplicate or outclassed gear. */
    private static boolean depositSpares(
            class_1263 chest, Bot bot) {
        boolean moved = false;
        class_1661 inv = bot.entity.method_31548();
        Set<class_1792> keptEquip = new HashSet<>();
        // The first pass finds the best sword and pickaxe ranks so the second pass can judge each
        // item against them.
        int bestSword = 0, bestPick = 0;
        for (int s = 0; s < inv.method_5439(); s++) {
            class_1799 st = inv.method_5438(s);
            bestSword = Math.max(bestSword, swordRank(st));
            bestPick = Math.max(bestPick, pickRank(st));
        }
        for (int s = 0; s < inv.method_5439(); s++) {
            class_1799 stack = inv.method_5438(s);
            if (stack.method_7960() || !isSpareGear(stack)) continue;
            // A rank of 0 means the item is not a ranked sword or pickaxe, so only ranked items
            // can be outclassed this way.
            boolean outclassed = swordRank(stack) > 0 && swordRank(stack) < bestSword
                    || pickRank(stack) > 0 && pickRank(stack) < bestPick
                    // Armour no better than what is already worn.
                    || isWorseThanWorn(bot, stack);
            // Only gear that is not outclassed counts towards the kept set.
            boolean duplicate = !outclassed && !keptEquip.add(stack.method_7909());
            if (!outclassed && !duplicate) continue;
            // The chest gets a copy. The slot is cleared only if that copy was accepted.
            if (insert(chest, stack.method_7972())) {
                inv.method_5447(s, class_1799.field_8037);
                moved = true;
            }
        }
        return moved;
    }

    /** Is the carried piece worse than the one already worn in that slot? */
    private static boolean isWorseThanWorn(Bot bot, class_1799 stack) {
        if (!(stack.method_7909() instanceof class_1738 a)) return false;
        class_1799 worn = bot.entity.method_31548().field_7548.get(a.method_7685().method_5927());
        // The worn piece compared with itself is never outclassed.
        if (worn.method_7960() || worn == stack) return false;
        if (!(worn.method_7909() instanceof class_1738 wornArmour)) return false;
        // An equal value also counts as worse, so a carried copy of the worn piece gets banked.
        return a.method_7687() <= wornArmour.method_7687();
    }

    private static int swordRank(class_1799 stack) {
        var i = stack.method_7909();
        // A higher number means a better item. Anything unranked returns 0.
        if (i == class_1802.field_8371) return 4;
        if (i == class_1802.field_8845) return 3;
        if (i == class_1802.field_8528) return 2;
        if (i == class_1802.field_8091) return 1;
        return 0;
    }

    private static int pickRank(class_1799 stack) {
        var i = stack.method_7909();
        // A higher number means a better item. Anything unranked returns 0.
        if (i == class_1802.field_8403) return 3;
        if (i == class_1802.field_8387) return 2;
        if (i == class_1802.field_8647) return 1;
        return 0;
    }

    /**
     * Pull everything except gold out of the chest.
     * Returns true if anything moved.
     */
    public static boolean withdraw(class_3218 world,
                                   Bot bot, Team team) {
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return false;
        boolean moved = false;
        for (int s = 0; s < chest.method_5439(); s++) {
            class_1799 stack = chest.method_5438(s);
            if (stack.method_7960()) continue;
            // Gold is never pulled out here. Other code reaches it through withdrawItem.
            if (stack.method_7909() == Currency.GOLD.item) continue; // gold stays banked
            class_1799 taken = stack.method_7972();
            // A bot taking this item gets one of the other if it has none.
            if (taken.method_7909() == class_1802.field_8102
                    && Shop.count(bot, class_1802.field_8107) < 1)
                bot.entity.method_31548().method_7394(
                        new class_1799(class_1802.field_8107, 1));
            // Armour is worn if its slot is free; everything else goes into
            // the inventory.
            if (taken.method_7909() instanceof class_1738 ai) {
                int slot = ai.method_7685().method_5927();
                // The piece goes straight into its armour slot only when that slot is empty.
                if (bot.entity.method_31548().field_7548.get(slot).method_7960()) {
                    bot.entity.method_31548().field_7548.set(slot, taken);
                    taken = class_1799.field_8037; // handed over whole
                } else {
                    bot.entity.method_31548().method_7394(taken);
                }
            } else {
                bot.entity.method_31548().method_7394(taken);
            }
            // The chest slot keeps whatever of its copy did not fit into the bot's inventory.
            chest.method_5447(s, taken.method_7960() ? class_1799.field_8037 : taken);
            moved |= taken.method_7947() < stack.method_7947();
        }
        // The chest is marked changed only if something left it.
        if (moved) chest.method_5431();
        return moved;
    }

    /** How much of an item the team chest currently holds. */
    public static int countInChest(class_3218 world,
                                   Team team, class_1792 item) {
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return 0;
        int n = 0;
        for (int s = 0; s < chest.method_5439(); s++) {
            class_1799 st = chest.method_5438(s);
            if (st.method_7909() == item) n += st.method_7947();
        }
        return n;
    }

    /** Bank all carried gold. Returns how many were moved. */
    public static int depositGold(class_3218 world,
                                  Bot bot, Team team) {
        // Without a chest, nothing is moved and the method returns 0.
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return 0;
        class_1792 gold = Currency.GOLD.item;
        class_1661 inv = bot.entity.method_31548();
        int moved = 0;
        for (int s = 0; s < inv.method_5439(); s++) {
            class_1799 st = inv.method_5438(s);
            if (st.method_7909() != gold) continue;
            int c = st.method_7947();
            // When the chest is full, the remaining gold stays with the bot.
            if (!insert(chest, new class_1799(gold, c))) break;
            st.method_7934(c);
            if (st.method_7960()) inv.method_5447(s, class_1799.field_8037);
            moved += c;
        }
        if (moved > 0) chest.method_5431();
        return moved;
    }

    /**
     * Bank every currency other than gold, keeping only `keep` of each in the
     * hand. Returns how many items were put away.
     */
    public static int depositUnspendable(class_3218 world,
                                         Bot bot, Team team, int keep) {
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return 0;
        class_1661 inv = bot.entity.method_31548();
        int moved = 0;
        for (var cur : BANKABLE) {
            if (cur == Currency.GOLD.item) continue; // gold is skipped
            // A keep value at or above the amount held moves nothing.
            int surplus = count(inv, cur) - keep;
            if (surplus <= 0) continue;
            for (int s = 0; s < inv.method_5439() && surplus > 0; s++) {
                var st = inv.method_5438(s);
                if (st.method_7909() != cur) continue;
                int take = Math.min(surplus, st.method_7947());
                if (!insert(chest, new class_1799(cur, take))) break;
                st.method_7934(take);
                if (st.method_7960()) inv.method_5447(s, class_1799.field_8037);
                moved += take;
                surplus -= take;
            }
        }
        if (moved > 0) chest.method_5431();
        return moved;
    }

    /** Bank carried iron beyond `keep`. Returns how many were moved. */
    public static int depositIron(class_3218 world,
                                  Bot bot, Team team, int keep) {
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return 0;
        class_1792 iron = Currency.IRON.item;
        class_1661 inv = bot.entity.method_31548();
        // A surplus of zero or less skips the loop entirely.
        int surplus = count(inv, iron) - keep;
        int moved = 0;
        for (int s = 0; s < inv.method_5439() && surplus > 0; s++) {
            class_1799 st = inv.method_5438(s);
            if (st.method_7909() != iron) continue;
            int c = Math.min(surplus, st.method_7947());
            if (!insert(chest, new class_1799(iron, c))) break;
            st.method_7934(c);
            if (st.method_7960()) inv.method_5447(s, class_1799.field_8037);
            moved += c;
            surplus -= c;
        }
        if (moved > 0) chest.method_5431();
        return moved;
    }

    /** Take an item out of the chest. Returns how many arrived. */
    public static int withdrawItem(class_3218 world,
                                   Bot bot, Team team, class_1792 item, int wanted) {
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return 0;
        int got = 0;
        // A wanted value of zero or less takes nothing and returns 0.
        for (int s = 0; s < chest.method_5439() && got < wanted; s++) {
            class_1799 st = chest.method_5438(s);
            if (st.method_7909() != item) continue;
            int take = Math.min(wanted - got, st.method_7947());
            class_1799 given = new class_1799(item, take);
            bot.entity.method_31548().method_7394(given);
            // What did not fit stays in the chest.
            take -= given.method_7947();
            st.method_7934(take);
            // The slot is cleared once it has been fully taken.
            if (st.method_7960()) chest.method_5447(s, class_1799.field_8037);
            got += take;
        }
        if (got > 0) chest.method_5431();
        return got;
    }

    /** True when the chest holds anything at all. */
    public static boolean hasSavings(class_3218 world, Team team) {
        class_1263 chest = chestAt(world, team.chestPos);
        if (chest == null) return false;
        for (int s = 0; s < chest.method_5439(); s++) {
            if (!chest.method_5438(s).method_7960()) return true;
        }
        return false;
    }

    /**
     * Cram a stack into the chest: merge partials first, then empty slots. All or nothing: callers
     * keep the whole stack when it is refused, so nothing moves unless all of it fits.
     */
    private static boolean insert(class_1263 chest,
                                  class_1799 stack) {
        int space = 0;
        for (int s = 0; s < chest.method_5439(); s++) {
            class_1799 exist = chest.method_5438(s);
            if (exist.method_7960()) space += stack.method_7914();
            else if (exist.method_7909() == stack.method_7909()) space += exist.method_7914() - exist.method_7947();
        }
        if (space < stack.method_7947()) return false;
        for (int s = 0; s < chest.method_5439(); s++) {
            class_1799 exist = chest.method_5438(s);
            if (exist.method_7960() || exist.method_7909() != stack.method_7909()) continue;
            // The room left in a stack is its maximum stack size minus its current count.
            int room = exist.method_7914() - exist.method_7947();
            if (room <= 0) continue;
            int move = Math.min(room, stack.method_7947());
            exist.method_7933(move);
            stack.method_7934(move);
            // The chest is marked changed on every partial merge.
            chest.method_5431();
            if (stack.method_7960()) return true;
        }
        for (int s = 0; s < chest.method_5439(); s++) {
            if (chest.method_5438(s).method_7960()) {
                // The remainder goes into the first empty slot as a copy, so the chest never
                // shares the caller's stack object.
                chest.method_5447(s, stack.method_7972());
                chest.method_5431();
                return true;
            }
        }
        return false;
    }

    private static int count(class_1661 inv,
                             class_1792 cur) {
        int n = 0;
        for (int s = 0; s < inv.method_5439(); s++) {
            class_1799 st = inv.method_5438(s);
            // Counts across every slot, including partial stacks.
            if (st.method_7909() == cur) n += st.method_7947();
        }
        return n;
    }

    private ChestBank() {
    }
}
