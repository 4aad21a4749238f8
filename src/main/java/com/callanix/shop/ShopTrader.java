package com.callanix.shop;

import com.callanix.game.Team;

import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_3854;

/**
 * Shop traders: a villager NPC at each team's shop position, named after the
 * team, whose trade list mirrors the {@link ShopCatalogue}.
 */
public final class ShopTrader {

    /** Spawns (or refreshes) a team's trader at its shop position. */
    public static class_1646 spawn(class_3218 world, Team team) {
        class_2338 pos = team.shopPos;
        if (pos == null) return null;
        // remove any old trader first so a refresh never duplicates
        for (class_1646 old : world.method_18467(class_1646.class, new class_238(pos).method_1014(3.0))) {
            old.method_31472();
        }

        class_1646 trader = class_1299.field_6077.method_5883(world);
        if (trader == null) return null;
        // Centred on the block with 0.5 offsets on x and z.
        trader.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 0.0F, 0.0F);
        trader.method_7195(new class_3850(class_3854.field_17073, class_3852.field_17065, 5));
        trader.method_5665(class_2561.method_43470(team.chatColour() + team.name + " Shop"));
        trader.method_5880(true);
        trader.method_5977(true); // NoAI: it stands where placed
        trader.method_5684(true);
        trader.method_5971();
        trader.method_5803(true);
        applyOffers(trader, team);
        world.method_8649(trader);
        return trader;
    }

    /** Replaces the trader's offers with one trade per catalogue entry. */
    private static void applyOffers(class_1646 trader, Team team) {
        class_1916 offers = trader.method_8264();
        offers.clear();
        for (ShopCatalogue.Entry entry : ShopCatalogue.all()) {
            // Each result is copied so trading never changes the catalogue's template.
            offers.add(trade(entry.currency().item, entry.price(), entry.result().method_7972()));
        }
    }

    private static class_1914 trade(class_1792 currency, int price, class_1799 result) {
        // Effectively unlimited uses with no experience reward and no price change from demand.
        return new class_1914(new class_1799(currency, price), result, 999999, 0, 0.0F);
    }

    private ShopTrader() {
    }
}
