/*
 * Decides whether a bot should travel to the shop (wantsToShop) and, once there, makes purchases
 * through a priority ladder in restock. The ladder depends on the campaign's shopping profile and
 * returns after the first step that buys anything; block steps may buy several sandstone pairs in
 * one call. Both entry points read the same inventory queries (count, swordTier, chestplateTier,
 * countBlocks) and game state from GameManager. buy looks up a ShopCatalogue entry, removes the
 * price through spend and adds the result, putting armour straight into its armour slot. The
 * Team's goldTarget is shared per team: restock buys it for the designated holder and then clears
 * it.
 */
package com.callanix.shop;

import com.callanix.bot.Bot;
import com.callanix.bot.brain.BotPlan;
import com.callanix.bot.brain.Campaign;
import com.callanix.bot.motor.Navigator;
import com.callanix.game.Arena;
import com.callanix.game.ChestBank;
import com.callanix.game.GameManager;
import com.callanix.game.Team;
import com.callanix.game.TeamCoordinator;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1661;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Shopping logic for bots: decides whether a bot wants to visit the shop and
 * what it buys there, one purchase per call.
 */
public final class Shop {

    private static final int BLOCK_FLOOR = 36;
    /**
     * Base block target before arena scaling through forMap; at Arena.scale 1.0 it means 16
     * blocks.
     */
    private static final int BLOCK_MINIMUM = 16;
    private static final int BLOCK_CEILING = 80;
    /**
     * Bronze count at or above which leftover bronze may go on blocks; used by restock,
     * spendSurplusBronze and wantsToShop.
     */
    private static final int SURPLUS_BRONZE = 40;

    /**
     * Makes a single purchase for the bot, following its campaign's shopping profile.
     *
     * @return the name of the bought entry, or null if nothing was bought
     */
    public static String restock(Bot bot, Team team) {
        double gear = bot.personality.gearPriority;
        // A bot without a campaign shops as STANDARD, which skips the three profile branches below
        // and reaches the general ladder.
        Campaign.ShoppingProfile profile = bot.campaign() == null
                ? Campaign.ShoppingProfile.STANDARD : bot.campaign().shoppingProfile();

        // a team-assigned gold purchase takes precedence over everything else
        String planned = goldPlanPurchase(bot, team);
        if (planned != null) {
            return planned;
        }

        if (!hasItem(bot, class_1802.field_8102) && count(bot, Currency.GOLD.item) >= 3
                && buy(bot, "Bow I")) {
            ensureArrow(bot);
            return "Bow I";
        }

        // RUSH_MINIMAL buys blocks up to 52 scaled, then leather, weapons and cheap armour, never
        // a pickaxe. It returns null instead of falling through to the general ladder.
        if (profile == Campaign.ShoppingProfile.RUSH_MINIMAL) {
            int got = buyBlocksBulk(bot, forMap(52));
            if (got > 0) return got + " Sandstone";
            String leather = buyLeather(bot);
            if (leather != null) return leather;
            String weapon = buyBetterWeapon(bot);
            if (weapon != null) return weapon;
            String armour = buyCheapArmour(bot);
            if (armour != null) return armour;
            return null;
        }
        // Unlike RUSH_MINIMAL, this branch also buys pickaxes, a knockback stick and surplus
        // blocks. Example of the reserve: no pickaxe, 4 bronze and 12 blocks skips the block step
        // so the Wooden Pickaxe step can use the bronze.
        if (profile == Campaign.ShoppingProfile.RUSH_TOOLED) {
            // keep the last few bronze for a pickaxe once a small block stack is carried
            boolean reserving = !hasAnyPickaxe(bot) && count(bot, Currency.BRONZE.item) <= 4
                    && countBlocks(bot) >= 12;
            if (!reserving) {
                int got = buyBlocksBulk(bot, forMap(52));
                if (got > 0) return got + " Sandstone";
            }
            if (!hasAnyPickaxe(bot) && buy(bot, "Wooden Pickaxe")) return "Wooden Pickaxe";
            String tooledLeather = buyLeather(bot);
            if (tooledLeather != null) return tooledLeather;
            String tooledWeapon = buyBetterWeapon(bot);
            if (tooledWeapon != null) return tooledWeapon;
            String tooledArmour = buyCheapArmour(bot);
            if (tooledArmour != null) return tooledArmour;
            if (!hasItem(bot, class_1802.field_8387) && !hasItem(bot, class_1802.field_8403)
                    && buy(bot, "Stone Pickaxe")) return "Stone Pickaxe";
            if (!hasKnockbackStick(bot) && buy(bot, "Knockback Stick")) return "Knockback Stick";
            return spendSurplusBronze(bot);
        }
        // MID_RACE uses a smaller block target of 36 scaled and has no stone pickaxe or knockback
        // stick step.
        if (profile == Campaign.ShoppingProfile.MID_RACE) {
            boolean reserving = !hasAnyPickaxe(bot) && count(bot, Currency.BRONZE.item) <= 4
                    && countBlocks(bot) >= 12;
            if (!reserving) {
                int got = buyBlocksBulk(bot, forMap(36));
                if (got > 0) return got + " Sandstone";
            }
            if (!hasAnyPickaxe(bot) && buy(bot, "Wooden Pickaxe")) return "Wooden Pickaxe";
            String raceLeather = buyLeather(bot);
            if (raceLeather != null) return raceLeather;
            String raceWeapon = buyBetterWeapon(bot);
            if (raceWeapon != null) return raceWeapon;
            String raceArmour = buyCheapArmour(bot);
            if (raceArmour != null) return raceArmour;
            return spendSurplusBronze(bot);
        }

        // General ladder for STANDARD and FORTIFIER. It first tops blocks up to the scaled
        // minimum; at scale 1.5, forMap(16) gives 24.
        if (countBlocks(bot) < forMap(BLOCK_MINIMUM)) {
            int got = buyBlocksBulk(bot, forMap(BLOCK_MINIMUM));
            if (got > 0) return got + " Sandstone";
        }

        if (!hasAnyPickaxe(bot) && buy(bot, "Wooden Pickaxe")) return "Wooden Pickaxe";
        // End Stone is only tried while ownSkinIncomplete holds. The cap is 2 here and 8 for
        // defenders below, and the 7-bronze test applies on top of the catalogue price check in
        // buy.
        if (ownSkinIncomplete(bot) && count(bot, class_1802.field_20399) < 2
                && count(bot, Currency.BRONZE.item) >= 7 && buy(bot, "End Stone")) {
            return "End Stone";
        }
        if (defenderNow(bot)) {
            if (ownSkinIncomplete(bot) && count(bot, class_1802.field_20399) < 8
                    && count(bot, Currency.BRONZE.item) >= 7 && buy(bot, "End Stone")) {
                return "End Stone";
            }
            // Defenders keep at least 32 blocks and top up to an unscaled 48.
            if (countBlocks(bot) < 32) {
                int got = buyBlocksBulk(bot, 48);
                if (got > 0) return got + " Sandstone";
            }
        }

        // With no pickaxe and at most 4 bronze, the block steps are skipped so the bronze stays
        // for a pickaxe. The Wooden Pickaxe step above has already failed in this case.
        boolean reservingForPick = !hasAnyPickaxe(bot) && count(bot, Currency.BRONZE.item) <= 4;
        // The first void-based top-up only runs while needsBlocksFirst holds. Otherwise blocks
        // wait until after weapons and armour at the second top-up below.
        if (needsBlocksFirst(bot) && countBlocks(bot) < situationalTarget(bot) && !reservingForPick) {
            int got = buyBlocksBulk(bot, situationalTarget(bot));
            if (got > 0) return got + " Sandstone";
        }
        // Weapons come in this order: Gold Sword I, then a Knockback Stick only when no weapon at
        // all is carried, then the upgrades in buyBetterWeapon.
        if (!hasBetterSword(bot) && buy(bot, "Gold Sword I")) return "Gold Sword I";
        if (!hasAnyWeapon(bot) && buy(bot, "Knockback Stick")) return "Knockback Stick";
        String upgrade = buyBetterWeapon(bot);
        if (upgrade != null) return upgrade;
        if (defenderNow(bot) && !hasKnockbackStick(bot) && buy(bot, "Knockback Stick"))
            return "Knockback Stick";
        // Armour indices 3, 1 and 0 are checked here with helmet, pants and boots; chestplateTier
        // reads index 2.
        if (isMissingArmourSlot(bot, 3) && buy(bot, "Leather Helmet")) return "Leather Helmet";
        if (isMissingArmourSlot(bot, 1) && buy(bot, "Leather Pants")) return "Leather Pants";
        if (isMissingArmourSlot(bot, 0) && buy(bot, "Leather Boots")) return "Leather Boots";
        if (chestplateTier(bot) < 1 && buy(bot, "Chain Chestplate I")) return "Chain Chestplate I";
        if (defenderNow(bot) && count(bot, class_1802.field_20399) < 16 && count(bot, Currency.BRONZE.item) >= 7 && buy(bot, "End Stone"))
            return "End Stone";
        // Second void-based top-up, reached once the weapon and armour steps above found nothing
        // to buy.
        if (countBlocks(bot) < situationalTarget(bot) && !reservingForPick) {
            int got = buyBlocksBulk(bot, situationalTarget(bot));
            if (got > 0) return got + " Sandstone";
        }
        if (hasItem(bot, class_1802.field_8102) && count(bot, class_1802.field_8107) < 1 && buy(bot, "Arrow")) return "Arrow";
        // With no field_8102 item the bot buys Bow I. Otherwise it tries Bow III at 13 gold, then
        // Bow II at 7 gold; buy removes weaker bows when a new one is added.
        if (!hasItem(bot, class_1802.field_8102)) {
            if (buy(bot, "Bow I")) { ensureArrow(bot); return "Bow I"; }
        } else {
            if (!hasTopBow(bot) && count(bot, Currency.GOLD.item) >= 13 && buy(bot, "Bow III")) { ensureArrow(bot); return "Bow III"; }
            if (!hasPowerBow(bot) && count(bot, Currency.GOLD.item) >= 7 && buy(bot, "Bow II")) { ensureArrow(bot); return "Bow II"; }
        }
        if (!hasItem(bot, class_1802.field_8403) && count(bot, Currency.GOLD.item) >= 4 && buy(bot, "Iron Pickaxe")) return "Iron Pickaxe";
        if (!hasItem(bot, class_1802.field_8387) && !hasItem(bot, class_1802.field_8403) && buy(bot, "Stone Pickaxe")) return "Stone Pickaxe";
        // The tier is read once. This is enough because every successful step returns, so the
        // cached value is only reused after failed purchases.
        int chestTier = chestplateTier(bot);
        if (chestTier < 1 && buy(bot, "Chain Chestplate I")) return "Chain Chestplate I";
        if (chestTier < 2 && buy(bot, "Chain Chestplate II")) return "Chain Chestplate II";
        if (chestTier < 3 && buy(bot, "Chain Chestplate III")) return "Chain Chestplate III";
        if (!hasPotionEffect(bot, class_1294.field_5904) && count(bot, Currency.IRON.item) >= 10
                && buy(bot, "Speed")) return "Speed";
        if (count(bot, class_1802.field_8463) < 1 && buy(bot, "Golden Apple")) return "Golden Apple";
        // Iron Sword is tried first; Gold Sword II is the fallback only while the best sword is
        // below tier 2.
        if (swordTier(bot) < 3) {
            if (buy(bot, "Iron Sword")) return "Iron Sword";
            if (swordTier(bot) < 2 && buy(bot, "Gold Sword II")) return "Gold Sword II";
        }
        if (count(bot, class_1802.field_8261) < 2 && count(bot, Currency.BRONZE.item) >= 6
                && buy(bot, "Cooked Porkchop")) return "Cooked Porkchop";
        // FORTIFIER only: extra End Stone up to 12, once 20 blocks are carried and at least 14
        // bronze is held.
        if (profile == Campaign.ShoppingProfile.FORTIFIER
                && count(bot, class_1802.field_20399) < 12 && countBlocks(bot) >= 20
                && count(bot, Currency.BRONZE.item) >= 14 && buy(bot, "End Stone")) {
            return "End Stone";
        }
        // spend leftover bronze on blocks up to the carry ceiling
        if (countBlocks(bot) < carryCeiling(bot)
                && count(bot, Currency.BRONZE.item) >= SURPLUS_BRONZE) {
            int got = buyBlocksBulk(bot, carryCeiling(bot));
            if (got > 0) return got + " Sandstone";
        }
        // Null tells the caller that no step matched anything the bot could afford.
        return null;
    }

    /** Maximum number of blocks the bot should carry. */
    private static int carryCeiling(Bot bot) {
        Campaign.ShoppingProfile profile = bot.campaign() == null ? null : bot.campaign().shoppingProfile();
        if (profile == Campaign.ShoppingProfile.FORTIFIER) return 104;
        return 72;
    }

    /**
     * Used as the last step of the RUSH_TOOLED and MID_RACE ladders. It returns null when the bot
     * is at the ceiling, short of SURPLUS_BRONZE, or when no pair could be bought.
     */
    private static String spendSurplusBronze(Bot bot) {
        if (countBlocks(bot) >= carryCeiling(bot)) return null;
        if (count(bot, Currency.BRONZE.item) < SURPLUS_BRONZE) return null;
        int got = buyBlocksBulk(bot, carryCeiling(bot));
        return got > 0 ? got + " Sandstone" : null;
    }

    /** Scales a block target by the arena size. */
    private static int forMap(int target) {
        return (int) Math.round(target * Arena.scale);
    }

    /** Block target based on how much void lies between the bot and its roam goal. */
    private static int situationalTarget(Bot bot) {
        int carried = countBlocks(bot);
        class_2338 goal = bot.roamGoal();
        if (goal == null) return Math.max(carried, forMap(BLOCK_MINIMUM));
        int span = voidSpan(bot, goal);
        if (span <= 0) return Math.max(carried, forMap(BLOCK_MINIMUM));
        int needed = span + 20;
        return Math.max(24, Math.min(carryCeiling(bot), needed));
    }

    /** Estimates how many blocks of the straight line to the goal have no ground beneath. */
    private static int voidSpan(Bot bot, class_2338 goal) {
        class_2338 from = bot.entity.method_24515();
        double dx = goal.method_10263() - from.method_10263();
        double dz = goal.method_10260() - from.method_10260();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1) return 0;
        // sample roughly every two blocks, capped at 64 samples
        int steps = (int) Math.min(64, Math.round(dist / 2.0));
		if (steps <= 0) return 0;
        class_1937 level = bot.entity.method_37908();
        // All samples use the bot's own block height; hasGroundNear searches above and below it.
        int y = from.method_10264();
        int open = 0;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            int x = from.method_10263() + (int) Math.round(dx * t);
            int z = from.method_10260() + (int) Math.round(dz * t);
            if (!hasGroundNear(level, x, y, z)) open++;
        }
        return (int) Math.round(open / (double) steps * dist);
    }

    /**
     * Checks seven heights from 2 above to 4 below, top first, and stops at the first one
     * Navigator.isFloor accepts.
     */
    private static boolean hasGroundNear(class_1937 level, int x, int y, int z) {
        for (int dy = 2; dy >= -4; dy--) {
            class_2338 p = new class_2338(x, y + dy, z);
            if (Navigator.isFloor(level, p)) return true;
        }
        return false;
    }

    /** Buys sandstone in pairs until the target is met (at most 16 purchases); returns blocks bought. */
    private static int buyBlocksBulk(Bot bot, int targetBlocks) {
        // A target at or below the carried count buys nothing and returns 0.
        int need = targetBlocks - countBlocks(bot);
        if (need <= 0) return 0;
        int units = Math.min((need + 1) / 2, 16);
        int bought = 0;
        for (int i = 0; i < units; i++) {
            if (!buy(bot, "2 Sandstone")) break;
            bought += 2;
        }
        return bought;
    }

    /** True early in the game, with few blocks, or for mid and rush roles. */
    private static boolean needsBlocksFirst(Bot bot) {
        // Fewer than 16 blocks counts as needing blocks even when no game is running.
        if (countBlocks(bot) < 16) return true;
        GameManager gm = GameManager.get();
        if (!gm.isRunning()) return false;

        // During the first 45 seconds of a game, blocks come first for every role.
        if (gm.game().elapsedSeconds() < 45) return true;

        // Team and role are looked up by the entity's display name, so these lookups work through
        // names rather than entity references.
        String name = bot.entity.method_5477().getString();
        String teamName = gm.teamNameOf(name);
        if (teamName == null) return false;
        for (Team team : gm.game().arena.teams) {
            if (!team.name.equals(teamName)) continue;
            TeamCoordinator.Role role = gm.game().commanderFor(team).roleOf(name);
            // Only the first team whose name matches is examined.
            return role == TeamCoordinator.Role.MID || role == TeamCoordinator.Role.RUSH;
        }
        return false;
    }

    /**
     * Answers with canAfford and counts only, so the inventory is never changed. The order of
     * checks broadly follows restock's priorities, per profile.
     */
    public static boolean wantsToShop(Bot bot) {
        double gear = bot.personality.gearPriority;
        // This check adds banked chest gold to carried gold, while goldPlanPurchase compares
        // carried gold alone.
        if (goldPlanReady(bot)) return true;

        if (defenderNow(bot) && count(bot, class_1802.field_20399) < 16
                && canAfford(bot, "End Stone")) return true;

        Campaign.ShoppingProfile profile = bot.campaign() == null ? Campaign.ShoppingProfile.STANDARD
                : bot.campaign().shoppingProfile();

        // Profiles other than STANDARD and FORTIFIER get their own checklist, which ends with the
        // surplus rule and never reaches the checks below.
        if (profile != Campaign.ShoppingProfile.STANDARD
                && profile != Campaign.ShoppingProfile.FORTIFIER) {
            if (!hasItem(bot, class_1802.field_8102) && canAfford(bot, "Bow I")) return true;
            int coin = count(bot, Currency.BRONZE.item);
            // With fewer than 12 blocks, 3 bronze is enough for a trip; with more, 6 are needed.
            boolean blockBatch = countBlocks(bot) < 12 ? coin >= 3 : coin >= 6;
            int blockTarget = forMap(profile == Campaign.ShoppingProfile.MID_RACE ? 36 : 52);
            if (countBlocks(bot) < blockTarget && blockBatch) return true;
            if (profile != Campaign.ShoppingProfile.RUSH_MINIMAL && !hasAnyPickaxe(bot)
                    && (canAfford(bot, "Wooden Pickaxe") || canAfford(bot, "Stone Pickaxe"))) return true;
            if (isMissingArmourSlot(bot, 3) && canAfford(bot, "Leather Helmet")) return true;
            if (isMissingArmourSlot(bot, 1) && canAfford(bot, "Leather Pants")) return true;
            if (isMissingArmourSlot(bot, 0) && canAfford(bot, "Leather Boots")) return true;
            if (chestplateTier(bot) < 1 && canAfford(bot, "Chain Chestplate I")) return true;
            // The 5-gold threshold matches the Iron Sword condition in buyBetterWeapon.
            if (swordTier(bot) < 3 && count(bot, Currency.GOLD.item) >= 5) return true;
            if (!hasPotionEffect(bot, class_1294.field_5910)
                    && count(bot, Currency.GOLD.item) >= 7 && attackerNow(bot)) return true;
            if (profile != Campaign.ShoppingProfile.MID_RACE && !hasKnockbackStick(bot)
                    && canAfford(bot, "Knockback Stick")) return true;
            return countBlocks(bot) < carryCeiling(bot)
                    && count(bot, Currency.BRONZE.item) >= SURPLUS_BRONZE;
        }

        if (ownSkinIncomplete(bot) && countBlocks(bot) < 16
                && count(bot, Currency.BRONZE.item) >= 8) return true;
        if (ownSkinIncomplete(bot) && count(bot, class_1802.field_20399) < 2
                && count(bot, Currency.BRONZE.item) >= 14) return true;
        if (defenderNow(bot) && countBlocks(bot) < 32
                && count(bot, Currency.BRONZE.item) >= 8) return true;
        // Essentials are 24 blocks, a weapon and a helmet. Once these are held, only upgrades can
        // trigger a trip, and the block and first-sword checks further down are not reached.
        boolean hasEssentials = countBlocks(bot) >= 24 && hasAnyWeapon(bot)
                && !isMissingArmourSlot(bot, 3);
        if (hasEssentials) {
            if (!hasItem(bot, class_1802.field_8102) && canAfford(bot, "Bow I")) return true;
            if (hasItem(bot, class_1802.field_8102) && count(bot, class_1802.field_8107) < 1 && canAfford(bot, "Arrow")) return true;
            int chest = chestplateTier(bot);
            if (chest < 1 && canAfford(bot, "Chain Chestplate I")) return true;
            if (chest < 2 && canAfford(bot, "Chain Chestplate II")) return true;
            if (chest < 3 && canAfford(bot, "Chain Chestplate III")) return true;
            if (swordTier(bot) < 2 && chest >= 1 && canAfford(bot, "Gold Sword II")) return true;
            if (swordTier(bot) < 3 && canAfford(bot, "Iron Sword")) return true;
            return count(bot, class_1802.field_8463) < 1 && canAfford(bot, "Golden Apple");
        }
        int bronze = count(bot, Currency.BRONZE.item);
        // The same batch rule as the profile branch, with higher thresholds of 4 and 8 bronze.
        boolean batchWorthBuying = countBlocks(bot) < 12 ? bronze >= 4 : bronze >= 8;
        if (countBlocks(bot) < forMap(BLOCK_MINIMUM) && batchWorthBuying) return true;
        if (!hasAnyPickaxe(bot) && canAfford(bot, "Wooden Pickaxe")) return true;
        // Mirrors reservingForPick in restock, so a trip is not triggered for blocks that restock
        // would refuse to buy.
        boolean holdingPickMoney = !hasAnyPickaxe(bot) && bronze <= 4;

        if (needsBlocksFirst(bot) && countBlocks(bot) < situationalTarget(bot) && !holdingPickMoney && batchWorthBuying) return true;
        if (!hasBetterSword(bot) && canAfford(bot, "Gold Sword I")) return true;
        if (!hasAnyWeapon(bot) && canAfford(bot, "Knockback Stick")) return true;
        if (isMissingArmourSlot(bot, 3) && canAfford(bot, "Leather Helmet")) return true;
        if (isMissingArmourSlot(bot, 1) && canAfford(bot, "Leather Pants")) return true;
        if (isMissingArmourSlot(bot, 0) && canAfford(bot, "Leather Boots")) return true;
        if (swordTier(bot) < 2 && canAfford(bot, "Gold Sword II")) return true;
        if (countBlocks(bot) < situationalTarget(bot) && !holdingPickMoney && batchWorthBuying) return true;
        if (!hasItem(bot, class_1802.field_8102) && canAfford(bot, "Bow I")) return true;
        if (hasItem(bot, class_1802.field_8102) && count(bot, class_1802.field_8107) < 1 && canAfford(bot, "Arrow")) return true;
        if (chestplateTier(bot) < 1 && canAfford(bot, "Chain Chestplate I")) return true;
        if (chestplateTier(bot) < 2 && canAfford(bot, "Chain Chestplate II")) return true;
        if (chestplateTier(bot) < 3 && canAfford(bot, "Chain Chestplate III")) return true;
        if (swordTier(bot) < 3 && canAfford(bot, "Iron Sword")) return true;
        if (count(bot, class_1802.field_8463) < 1 && canAfford(bot, "Golden Apple")) return true;
        if (count(bot, class_1802.field_8261) < 2 && count(bot, Currency.BRONZE.item) >= 6
                && canAfford(bot, "Cooked Porkchop")) return true;
        return false;
    }

    /**
     * Each upgrade adds a currency threshold on top of buy's own price check. Strength is only
     * bought for bots that attackerNow reports as pushing a bed or in the rush role.
     */
    private static String buyBetterWeapon(Bot bot) {
        if (!hasBetterSword(bot) && buy(bot, "Gold Sword I")) return "Gold Sword I";
        if (swordTier(bot) < 2 && count(bot, Currency.IRON.item) >= 3 && buy(bot, "Gold Sword II")) return "Gold Sword II";
        if (swordTier(bot) < 3 && count(bot, Currency.GOLD.item) >= 5 && buy(bot, "Iron Sword")) return "Iron Sword";
        if (!hasKnockbackStick(bot) && count(bot, Currency.BRONZE.item) >= 12 && buy(bot, "Knockback Stick")) return "Knockback Stick";
        if (!hasPotionEffect(bot, class_1294.field_5910) && count(bot, Currency.GOLD.item) >= 7
                && attackerNow(bot) && buy(bot, "Strength")) return "Strength";
        return null;
    }

    /** True if the bot carries a potion with the given effect. */
    static boolean hasPotionEffect(Bot bot, class_1291 effect) {
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() != class_1802.field_8574) continue;
            for (class_1293 inst : class_1844.method_8067(stack)) {
                if (inst.method_5579() == effect) return true;
            }
        }
        return false;
    }

    /** True if the bot is pushing a bed or holds the rush role. */
    private static boolean attackerNow(Bot bot) {
        // Outside a running game no bot counts as an attacker.
        GameManager gm = GameManager.get();
        if (!gm.isRunning()) return false;
        String name = bot.entity.method_5477().getString();

        BotPlan plan = gm.game().planFor(name);
        // Being on the PUSH_BED step is enough, whatever the bot's role.
        if (plan.step() == BotPlan.Step.PUSH_BED) return true;
        String teamName = gm.teamNameOf(name);
        for (Team team : gm.game().arena.teams) {
            if (!team.name.equals(teamName)) continue;
            return gm.game().commanderFor(team).roleOf(name) == TeamCoordinator.Role.RUSH;
        }
        return false;
    }

    /** True if the bot is at home, its bed stands and the bed's protective skin is incomplete. */
    static boolean ownSkinIncomplete(Bot bot) {
        GameManager gm = GameManager.get();
        if (!gm.isRunning()) return false;
        String teamName = gm.teamNameOf(bot.entity.method_5477().getString());
        for (Team team : gm.game().arena.teams) {
            if (!team.name.equals(teamName)) continue;
            // A destroyed bed or an unknown island centre means there is nothing to protect.
            if (!team.bedAlive || team.islandCentre == null) return false;
            if (!bot.entity.method_24515().method_19771(team.islandCentre,
                    team.homeRadius + 6.0)) return false;
            return gm.game().skinIncomplete(team);
        }
        return false;
    }

    /**
     * True only for the DEFEND role on the bot's own team, and only while a game is running.
     */
    private static boolean defenderNow(Bot bot) {
        GameManager gm = GameManager.get();
        if (!gm.isRunning()) return false;
        String name = bot.entity.method_5477().getString();
        String teamName = gm.teamNameOf(name);
        for (Team team : gm.game().arena.teams) {
            if (!team.name.equals(teamName)) continue;
            return gm.game().commanderFor(team).roleOf(name)
                    == TeamCoordinator.Role.DEFEND;
        }
        return false;
    }

    /**
     * Buys the team's gold target if this bot is its designated holder.
     *
     * @return the bought entry name, or null if nothing was bought
     */
    private static String goldPlanPurchase(Bot bot, Team team) {
        // Steps in order: a target is set, this bot is its holder, the bot still needs it, carried
        // gold covers goldPrice, and the buy succeeds. Any failure leaves goldTarget in place, so
        // the next call tries again.
        if (team == null || team.goldTarget == null) return null;
        if (!bot.entity.method_5477().getString().equals(team.goldHolder)) return null;
        if (!needsGoldTarget(bot, team.goldTarget)) return null;
        if (count(bot, Currency.GOLD.item) < team.goldPrice) return null;
        if (!buy(bot, team.goldTarget)) return null;
        String bought = team.goldTarget;
        if (bought.startsWith("Bow")) ensureArrow(bot);
        // Clearing the shared target stops every team member from buying it again.
        team.goldTarget = null;
        return bought;
    }

    /** True if the bot does not already own what the gold target would give it. */
    public static boolean needsGoldTarget(Bot bot, String target) {
        // A null target is never needed.
        if (target == null) return false;
        switch (target) {
            case "Bow I":         return !hasItem(bot, class_1802.field_8102);
            case "Bow II":        return !hasPowerBow(bot);
            case "Bow III":       return !hasTopBow(bot);
            case "Iron Sword":    return swordTier(bot) < 3;
            case "Strength":      return !hasPotionEffect(bot, class_1294.field_5910);
            case "Golden Apple":  return count(bot, class_1802.field_8463) < 1;
            // Names not listed here always count as needed, so such targets are bought whenever
            // affordable.
            default: return true;
        }
    }

    /** True if the bot holds the team's gold target and can pay for it with carried plus banked gold. */
    private static boolean goldPlanReady(Bot bot) {
        // Returns false when no game is running, when the bot's team name matches no team, or when
        // this bot is not the holder.
        GameManager gm = GameManager.get();
        if (!gm.isRunning()) return false;
        String name = bot.entity.method_5477().getString();
        String teamName = gm.teamNameOf(name);
        for (Team team : gm.game().arena.teams) {
            if (!team.name.equals(teamName)) continue;
            if (team.goldTarget == null || !name.equals(team.goldHolder)) return false;
            if (!needsGoldTarget(bot, team.goldTarget)) return false;
            int banked = ChestBank.countInChest(gm.game().level(), team,
                    Currency.GOLD.item);
            return count(bot, Currency.GOLD.item) + banked >= team.goldPrice;
        }
        return false;
    }

    /** Removes bows with a lower power level than the one just bought. */
    private static void dropWeakerBows(Bot bot, class_1799 bought) {
        // The power level comes from class_1890.method_8225 with field_9103. buy calls this before
        // adding the new bow, so the new bow is not removed; bows with equal power are kept.
        int power = class_1890.method_8225(class_1893.field_9103, bought);
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() == class_1802.field_8102
                    && class_1890.method_8225(class_1893.field_9103, stack) < power) {
                inv.method_5447(i, class_1799.field_8037);
            }
        }
    }

    /**
     * Fills empty armour indices 3, 1 and 0 in that order and stops at the first purchase.
     */
    private static String buyLeather(Bot bot) {
        if (isMissingArmourSlot(bot, 3) && buy(bot, "Leather Helmet")) return "Leather Helmet";
        if (isMissingArmourSlot(bot, 1) && buy(bot, "Leather Pants")) return "Leather Pants";
        if (isMissingArmourSlot(bot, 0) && buy(bot, "Leather Boots")) return "Leather Boots";
        return null;
    }

    /**
     * Leather comes first, then chain chestplate tiers. Tiers II and III also require at least 3
     * and 7 iron respectively.
     */
    private static String buyCheapArmour(Bot bot) {
        String leather = buyLeather(bot);
        if (leather != null) return leather;
        if (chestplateTier(bot) < 1 && buy(bot, "Chain Chestplate I")) return "Chain Chestplate I";
        if (chestplateTier(bot) < 2 && count(bot, Currency.IRON.item) >= 3
                && buy(bot, "Chain Chestplate II")) return "Chain Chestplate II";
        if (chestplateTier(bot) < 3 && count(bot, Currency.IRON.item) >= 7
                && buy(bot, "Chain Chestplate III")) return "Chain Chestplate III";
        return null;
    }

    // ----- basic queries -----

    public static boolean canAfford(Bot bot, String entryName) {
        // An unknown entry name counts as unaffordable.
        ShopCatalogue.Entry entry = ShopCatalogue.byName(entryName);
        return entry != null && count(bot, entry.currency().item) >= entry.price();
    }

    /**
     * Returns false, without changing anything, for an unknown entry or too little currency.
     * Otherwise the price is taken before the item is added.
     */
    private static boolean buy(Bot bot, String entryName) {
        ShopCatalogue.Entry entry = ShopCatalogue.byName(entryName);
        if (entry == null) return false;
        if (count(bot, entry.currency().item) < entry.price()) return false;
        if (!spend(bot, entry.currency().item, entry.price())) return false;
        class_1799 result = entry.result().method_7972();
        // armour is equipped directly; whatever was worn goes back into the inventory
        if (result.method_7909() instanceof class_1738 armour) {
            // The target armour index comes from the armour item's equipment slot. A displaced
            // piece moves back into the main inventory instead of being lost.
            int slot = armour.method_7685().method_5927();
            class_1799 displaced = bot.entity.method_31548().field_7548.get(slot)
                    .method_7972();
            bot.entity.method_31548().field_7548.set(slot, result);
            if (!displaced.method_7960()) {
                bot.entity.method_31548().method_7394(displaced);
            }
        } else {
            // New field_8102 stacks first clear out weaker bows through dropWeakerBows.
            if (result.method_7909() == class_1802.field_8102) dropWeakerBows(bot, result);
            bot.entity.method_31548().method_7394(result);
        }
        return true;
    }

    /** Gives the bot one arrow if it has none. */
    private static void ensureArrow(Bot bot) {
        // Gives the single field_8107 item free of charge; it is not bought from the catalogue.
        if (count(bot, class_1802.field_8107) < 1) {
            bot.entity.method_31548().method_7394(new class_1799(class_1802.field_8107, 1));
        }
    }

    /**
     * Sums stack sizes across every index from 0 to method_5439.
     */
    public static int count(Bot bot, class_1792 item) {
        int total = 0;
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() == item) total += stack.method_7947();
        }
        return total;
    }

    private static boolean hasItem(Bot bot, class_1792 item) {
        return count(bot, item) > 0;
    }

    /**
     * Delegates to the bot's placer, so what counts as a block is decided there.
     */
    private static int countBlocks(Bot bot) {
        return bot.placer().countBlocks();
    }

    /**
     * Index into the armour list field_7548; empty means nothing is worn there.
     */
    private static boolean isMissingArmourSlot(Bot bot, int slot) {
        return bot.entity.method_31548().field_7548.get(slot).method_7960();
    }

    /** Rates the worn chestplate from 0 (none) to 3. */
    public static int chestplateTier(Bot bot) {
        class_1799 chest = bot.entity.method_31548().field_7548.get(2);
        if (chest.method_7960()) return 0;
        if (chest.method_7909() == class_1802.field_8523
                || chest.method_7909() == class_1802.field_8058) return 3;
        int protection = class_1890.method_8225(class_1893.field_9111, chest);
        if (chest.method_7909() == class_1802.field_8873) {
            if (protection >= 5) return 3;
            if (protection >= 3) return 2;
            return 1;
        }
        return protection > 0 ? 1 : 0;
    }

    /** A sword, any pickaxe or a knockback stick counts as a weapon. */
    public static boolean hasAnyWeapon(Bot bot) {
        if (hasBetterSword(bot)) return true;
        if (hasAnyPickaxe(bot)) return true;
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            // This loop uses the same test as hasKnockbackStick: field_8600 with a field_9121
            // level above 0.
            if (stack.method_7909() == class_1802.field_8600
                    && class_1890.method_8225(class_1893.field_9121, stack) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Best sword tier in the inventory, 0 if none. */
    public static int swordTier(Bot bot) {
        int best = 0;
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) continue;
            class_1792 item = stack.method_7909();
            int tier;
            if (item == class_1802.field_8371 || item == class_1802.field_8802) tier = 3;
            else if (item == class_1802.field_8845)
                tier = class_1890.method_8225(class_1893.field_9118, stack) >= 3 ? 2 : 1;
            else if (item == class_1802.field_8528) tier = 1;
            else continue;
            best = Math.max(best, tier);
        }
        return best;
    }

    /**
     * True for any sword tier of 1 or more.
     */
    private static boolean hasBetterSword(Bot bot) {
        return swordTier(bot) >= 1;
    }

    /**
     * True if any field_8102 stack has field_9103 above 0. Bow II and Bow III checks rely on this
     * and on hasTopBow.
     */
    private static boolean hasPowerBow(Bot bot) {
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() == class_1802.field_8102
                    && class_1890.method_8225(class_1893.field_9103, stack) > 0) return true;
        }
        return false;
    }

    /**
     * Checks three pickaxe items: field_8647, field_8387 and field_8403.
     */
    public static boolean hasAnyPickaxe(Bot bot) {
        return hasItem(bot, class_1802.field_8647)
                || hasItem(bot, class_1802.field_8387)
                || hasItem(bot, class_1802.field_8403);
    }

    /**
     * A plain field_8600 item without field_9121 does not count.
     */
    private static boolean hasKnockbackStick(Bot bot) {
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() == class_1802.field_8600
                    && class_1890.method_8225(class_1893.field_9121, stack) > 0) return true;
        }
        return false;
    }

    /**
     * Requires field_9103 at level 3 or more.
     */
    private static boolean hasTopBow(Bot bot) {
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() == class_1802.field_8102
                    && class_1890.method_8225(class_1893.field_9103, stack) >= 3) return true;
        }
        return false;
    }

    /** Removes the given amount of currency from the inventory. */
    private static boolean spend(Bot bot, class_1792 currency, int amount) {
        if (count(bot, currency) < amount) return false;
        int remaining = amount;
        class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() != currency) continue;
            int take = Math.min(remaining, stack.method_7947());
            stack.method_7934(take);
            remaining -= take;
            if (stack.method_7960()) inv.method_5447(i, class_1799.field_8037);
        }
        return remaining == 0;
    }

    /**
     * Private constructor: the class only has static members.
     */
    private Shop() {}
}
