/*
 * Tests the in-match shop from both sides: a player opens the Red trader with a use command and
 * buys by clicking menu slots, and bots buy through Shop directly. The shopping helper boots a
 * server, starts a match for Bob, gives him the chosen stacks and opens the shop. slotOf then
 * finds entries by display name in the open menu, and click sends that slot number back through
 * Main.handle. Results are read from the printed action-bar lines and from item counts summed over
 * the inventory. Arena.scale is static and one test changes it, so the after-each hook resets it
 * to 1.0.
 */
package com.callanix.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.brain.Campaign;
import com.callanix.game.Arena;
import com.callanix.game.GameManager;
import com.callanix.game.Team;

import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The villager shop: opened by a right-click in a match, bought from by slot clicks; bots buy through Shop. */
class ShopTest {
    private final class_1792 bronze = Currency.BRONZE.item;
    private MinecraftServer server;

    @AfterEach
    void stop() {
        Arena.scale = 1.0;
        Main.handle(server, "bw game stop");
        Main.handle(server, "bw clear");
    }

    /** Bob in a match on Red with the given stacks as his only items, the Red shop open. */
    private class_3222 shopping(class_1799... stacks) throws Exception {
        server = Main.boot();
        class_3222 bob = Main.join(server, "Bob");
        Main.handle(server, "as Bob bw play 2 2");
        // Stacks go to slots 0, 4, 8 and so on, kept apart, so a price larger than one stack has
        // to be paid from several stacks.
        for (int i = 0; i < stacks.length; i++) bob.method_31548().method_5447(i * 4, stacks[i]);
        Main.handle(server, "use Bob Red Shop");
        return bob;
    }

    /** The open screen's slot showing the catalogue entry of that name. */
    private static int slotOf(class_3222 player, String name) {
        List<class_1735> slots = player.field_7512.slots;
        // Only the first 54 slots are searched, the shop's six rows of nine. Each category's first
        // entry starts its row, at slot 0, 9, ... 45.
        for (int i = 0; i < 54; i++) if (slots.get(i).stack().name().equals(name)) return i;
        throw new AssertionError("no slot shows " + name);
    }

    private static int count(class_3222 player, class_1792 item) {
        class_1661 inv = player.method_31548();
        int n = 0;
        // Adds up the counts of every stack of that item, in any inventory slot.
        for (int i = 0; i < inv.method_5439(); i++) if (inv.method_5438(i).method_7909() == item) n += inv.method_5438(i).method_7947();
        return n;
    }

    private void click(String player, String entry, boolean shift) {
        // Appends "shift" for a shift-click, which buys 32 blocks or four of anything else, as a
        // later test checks.
        Main.handle(server, "click " + player + " " + slotOf(Main.player(server, player), entry) + (shift ? " shift" : ""));
    }

    @Test
    void rightClickOnTheTraderOpensTheShopByCategoryOnlyInAMatch() throws Exception {
        class_3222 bob = shopping();
        assertInstanceOf(ShopMenu.class, bob.field_7512);
        assertTrue(server.printed.contains("[screen to Bob] Bed Wars Shop"));
        List<ShopCatalogue.Category> rows = List.of(ShopCatalogue.Category.BLOCKS, ShopCatalogue.Category.ARMOR,
                ShopCatalogue.Category.TOOLS, ShopCatalogue.Category.WEAPONS, ShopCatalogue.Category.FOOD,
                ShopCatalogue.Category.POTIONS);
        for (int row = 0; row < rows.size(); row++) {
            ShopCatalogue.Category category = rows.get(row);
            ShopCatalogue.Entry first = ShopCatalogue.all().stream().filter(e -> e.category() == category).findFirst().get();
            int count = first.result().method_7947();
            // Each printed line gives the slot, the name, " xN" when the entry yields more than
            // one, then the price, the currency and the click hint.
            assertTrue(server.printed.contains("[screen to Bob] " + row * 9 + ": " + first.name() + (count > 1 ? " x" + count : "")
                    + " | " + first.price() + " " + first.currency().displayName + " | Click to buy"), first.name());
        }

        // the trader stays after the match, but a right-click on it no longer opens anything
        Main.handle(server, "bw game stop");
        // After the stop, the right-click must leave the same screen object open and print no
        // line.
        class_1703 open = bob.field_7512;
        int lines = server.printed.size();
        Main.handle(server, "use Bob Red Shop");
        assertSame(open, bob.field_7512);
        assertEquals(lines, server.printed.size());
    }

    @Test
    void aClickPaysFromSeveralStacksAndEquipsArmourWithTheOldPieceBack() throws Exception {
        class_3222 bob = shopping(new class_1799(bronze, 2), new class_1799(bronze, 3));
        // Bob holds 5 bronze in two stacks, and an existing piece sits in armour slot 3, the slot
        // the bought helmet goes to.
        bob.method_31548().field_7548.set(3, new class_1799(class_1802.field_8267));

        click("Bob", "Leather Helmet", false);
        assertEquals("[action bar to Bob] Bought Leather Helmet", server.printed.get(server.printed.size() - 1));
        class_1799 worn = bob.method_31548().field_7548.get(3);
        // The bought helmet carries level 1 of that enchantment, while the old piece, moved back
        // to inventory slot 1, has none.
        assertEquals(1, class_1890.method_8225(class_1893.field_9111, worn));
        assertSame(class_1802.field_8267, bob.method_31548().method_5438(1).method_7909());
        assertEquals(0, class_1890.method_8225(class_1893.field_9111, bob.method_31548().method_5438(1)));

        // The pickaxe costs 4 (see the 3/4 message below), so reaching 0 from 5 means the helmet
        // cost 1. The 4 left after the helmet lie in two stacks, so the pickaxe is paid from both.
        click("Bob", "Wooden Pickaxe", false);
        assertEquals(0, count(bob, bronze));
        assertEquals(1, count(bob, class_1802.field_8647));
    }

    @Test
    void shiftBuysThirtyTwoBlocksOrFourOfAnythingElse() throws Exception {
        class_3222 bob = shopping(new class_1799(bronze, 20));
        // Shift on the two-block entry buys 16 lots, 32 sandstone. At one bronze a pair, that
        // takes 16 of the 20 bronze.
        click("Bob", "2 Sandstone", true);
        assertEquals("[action bar to Bob] Bought 2 Sandstone x16", server.printed.get(server.printed.size() - 1));
        assertEquals(32, count(bob, class_1802.field_20384));
        // The last 4 bronze buy four apples, so an apple costs 1.
        click("Bob", "Apple", true);
        assertEquals("[action bar to Bob] Bought Apple x4", server.printed.get(server.printed.size() - 1));
        assertEquals(0, count(bob, bronze));
    }

    @Test
    void tooLittleCurrencyTakesNothingAndABlankSlotBuysNothing() throws Exception {
        class_3222 bob = shopping(new class_1799(bronze, 3));
        click("Bob", "Wooden Pickaxe", false);
        // The message shows bronze held over bronze needed, and nothing is taken or given.
        assertEquals("[action bar to Bob] Not enough Bronze (3/4)", server.printed.get(server.printed.size() - 1));
        assertEquals(3, count(bob, bronze));
        assertEquals(0, count(bob, class_1802.field_8647));

        int blank = 0;
        while (!bob.field_7512.slots.get(blank).stack().method_7960()) blank++;
        int lines = server.printed.size();
        Main.handle(server, "click Bob " + blank);
        assertEquals(lines, server.printed.size());
        assertEquals(3, count(bob, bronze));
        assertTrue(bob.field_7512.slots.get(blank).stack().method_7960());
    }

    @Test
    void aBotAtItsTeamsShopWithCurrencyBuysWhatItsPlanWants() throws Exception {
        server = Main.boot();
        Main.handle(server, "bw game start 2 2");
        Team red = GameManager.get().game().arena.teams.get(0);
        class_3222 bot = Main.player(server, red.members().get(0));
        // The inventory is emptied and refilled with 30 bronze, and the bot is put mid-block one
        // east of its shop, so that a single tick makes it buy.
        bot.method_31548().method_5448();
        bot.method_31548().method_5447(0, new class_1799(bronze, 30));
        bot.method_5814(red.shopPos.method_10263() + 1.5, red.shopPos.method_10264(), red.shopPos.method_10260() + 0.5);
        server.tick();
        // with no blocks, every shopping profile buys sandstone first, a pair for one bronze
        // (the bot may already have placed one)
        int sandstone = count(bot, class_1802.field_20384);
        int spent = 30 - count(bot, bronze);
        // E.g. with 3 spent, anything from 2*3-2 = 4 to 6 sandstone is accepted.
        assertTrue(sandstone > 0 && sandstone <= 2 * spent && sandstone >= 2 * spent - 2, sandstone + " for " + spent);
    }

    @Test
    void aRushBotsBlockTripFollowsTheMapScaleAsItsRestockDoes() throws Exception {
        server = Main.boot();
        Main.handle(server, "bw game start 2 2");
        Team red = GameManager.get().game().arena.teams.get(0);
        Bot bot = BotManager.get().all().stream()
                .filter(b -> b.entity.method_5477().getString().equals(red.members().get(0))).findFirst().orElseThrow();
        bot.assignCampaign(Campaign.Type.RUSH_BLITZ);
        class_1661 inv = bot.entity.method_31548();
        inv.method_5448();
        // Armour slots 0, 1 and 3 get the same item, and the bot holds 60 sandstone and 6 bronze.
        for (int slot : new int[] {0, 1, 3}) inv.field_7548.set(slot, new class_1799(class_1802.field_8267));
        inv.method_5447(0, new class_1799(class_1802.field_20384, 60));
        inv.method_5447(1, new class_1799(bronze, 6));
        // On a map scaled 1.5 the rush target is 78 blocks: 60 is short of it.
        Arena.scale = 1.5;
        assertTrue(Shop.wantsToShop(bot));
        // 6 bronze at one per pair buys 12 sandstone, all it can afford, still short of the 18 it
        // lacks toward 78.
        assertEquals("12 Sandstone", Shop.restock(bot, red));
    }
}
