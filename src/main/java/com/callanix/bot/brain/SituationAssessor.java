package com.callanix.bot.brain;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.Perception;
import com.callanix.game.BedWarsGame;
import com.callanix.game.Team;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1829;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;

/**
 * Builds a {@link Situation} for the bot from the things its <em>believed</em> world contains.
 * The believed/true split is intentional: skill controls how clean or fuzzy the assessment is.
 *
 * <p>True odds are computed from real combat strength (gear, health, weapons, allies, terrain);
 * the odds the brain is allowed to act on are that value plus Gaussian noise whose width grows
 * as skill drops, so weaker bots misjudge fights more often.
 */
public final class SituationAssessor {

    /**
     * Radius in blocks. It bounds which visible enemies and which allies count, and it sets the
     * distance at which closeness in computeThreat falls to zero.
     */
    private static final double ENGAGEMENT_RADIUS = 16.0;

    private SituationAssessor() {}

    public static Situation assess(Bot bot, BedWarsGame game, Team team, HumanRandom rng) {
        class_3222 self = bot.entity;

        // ---- gather visible threat composition ----
        int allies = countAlliesNear(bot, team);
        int enemies = 0;
        class_3222 primary = null;               // consider the nearest visible enemy as central
        double primaryDist = Double.MAX_VALUE;
        for (Perception.Sighting s : bot.perception().visible()) {
            // Distance is measured to the live target position, not lastKnownPos, since only
            // currently visible sightings are walked here.
            double d = self.method_19538().method_1022(s.target.method_19538());
            if (d > ENGAGEMENT_RADIUS) continue;
            enemies++;
            if (d < primaryDist) { primaryDist = d; primary = s.target; }
        }

        // ---- true combat strength ----
        double trueOdds = computeOdds(bot, primary, allies, enemies, primaryDist);

        // ---- believed odds = true + noise scaled by how bad we are ----
        double noiseStd = (1.0 - bot.skill.skill) * 0.38;
        // Noise std runs from 0.38 at skill 0 down to 0 at skill 1. At skill 0.5 it is 0.19, so
        // about a third of draws move the odds by more than 0.19.
        double believedOdds = clamp(trueOdds + rng.gaussian(0.0, noiseStd), -1.0, 1.0);

        // ---- other axes ----
        double threat = computeThreat(bot, primary, primaryDist, enemies);
        double stakes = computeStakes(bot, team);
        double push = computePush(bot, game, team, allies);

        boolean narrow = onNarrowFooting(bot);
        boolean canBuild = bot.placer().hasBlocks();

        // This is the Euclidean block distance, because method_10262 gives a squared distance.
        // With no island centre the bot counts as already home.
        double homeDist = team.islandCentre == null
                ? 0.0 : Math.sqrt(self.method_24515().method_10262(team.islandCentre));

        boolean escape = canDisengage(bot, narrow, canBuild, primary, primaryDist);

        return new Situation(believedOdds, trueOdds, threat, stakes, push,
                escape, narrow, canBuild, allies, enemies, homeDist);
    }

    // ------------------------------------------------ individual axes

    private static double computeOdds(Bot bot, class_3222 enemy, int allies, int enemies, double enemyDist) {
        // Once this early return is passed, enemy is non-null. Every per-enemy read below depends
        // on that.
        if (enemy == null) return 0.45; // nothing in sight: slight optimism, not zero

        // baseline is pessimistic: an unknown or numerically-equal group is a coin flip that bleeds
        // health. Real odds have to be earned by superior gear, numbers, or footing advantage.
        double odds = 0.15;
        // The primary enemy is left out of the enemy count, so 1v1 adds 0, 2v1 adds +0.30 and 1v2
        // adds -0.30.
        odds += (allies - (enemies - 1)) * 0.30;           // a real 2v1 or 3v2 swings it solidly

        // armour tier difference (visible chestplate only)
        int myArmour = Shop.chestplateTier(bot);
        // Slot 2 of the armour list is read as the chestplate. The fractional tiers from
        // visibleChestTier mix here with the integer tier from Shop.
        double theirArmour = visibleChestTier(enemy.method_31548().field_7548.get(2));
        odds += (myArmour - theirArmour) * 0.18;

        // sword / weapon strength
        odds += (weaponValue(bot.entity.method_6047()) - weaponValue(enemy.method_6047())) * 0.12;

        // health
        double myHp = bot.entity.method_6032() / bot.entity.method_6063();
        double theirHp = enemy.method_6032() / enemy.method_6063();
        // Health fractions lie in 0..1, so this term is worth at most ±0.55. Example: full health
        // against half health gives +0.275.
        odds += (myHp - theirHp) * 0.55;

        // bow at range tilts the engagement toward selective, favourable shots
        if (bot.bow().hasBow() && enemyDist > 9.0) odds += 0.20;

        // terrain: high ground helps, narrow footing hurts whoever is on it
        if (bot.entity.method_23318() > enemy.method_23318() + 1.5) odds += 0.10;
        // This repeats the block scan that assess already did. Both read the same world state in
        // the same tick.
        if (onNarrowFooting(bot)) odds -= 0.22;

        return clamp(odds, -1.0, 1.0);
    }

    private static double computeThreat(Bot bot, class_3222 enemy, double enemyDist, int enemies) {
        if (enemy == null) return 0.0;
        double close = clamp(1.0 - enemyDist / ENGAGEMENT_RADIUS, 0.0, 1.0);
        double swarm = clamp(enemies / 3.0, 0.0, 1.0);
        double myHurt = 1.0 - bot.entity.method_6032() / bot.entity.method_6063();
        // Being hurt only adds threat in proportion to closeness. A distant enemy gives no hurt
        // bonus, and a close enemy against a bot with 0 hp raises this term by 0.4.
        return clamp(close * 0.55 + swarm * 0.25 + (myHurt * close) * 0.4, 0.0, 1.0);
    }

    private static double computeStakes(Bot bot, Team team) {
        double s = 0.0;
        if (!team.bedAlive) {
            s += 0.45;
            // The team size is checked only once the bed is gone. A lone member then sits at 0.70
            // before any gear is counted.
            if (team.members().size() <= 1) s += 0.25;        // elimination is on the line
        }
        // Gold is capped at 0.35, which is reached at 4 items (4 × 0.09 = 0.36). Iron is capped at
        // 0.15, reached at 8 items.
        s += Math.min(0.35, Shop.count(bot, Currency.GOLD.item) * 0.09);   // valuable resources to protect
        s += Math.min(0.15, Shop.count(bot, Currency.IRON.item) * 0.02);
        s += Shop.chestplateTier(bot) * 0.10;                 // gear to lose grows stakes too
        if (bot.bow().hasBow()) s += 0.18;                    // a bow is worth guarding
        if (Shop.count(bot, class_1802.field_8463) > 0) s += 0.05;
        return clamp(s, 0.0, 1.0);
    }

    private static double computePush(Bot bot, BedWarsGame game, Team team, int allies) {
        double p = 0.0;
        if (bot.placer().countBlocks() >= 24) p += 0.25;
        if (Shop.hasAnyWeapon(bot)) p += 0.20;
        if (Shop.chestplateTier(bot) >= 1) p += 0.15;
        // Any single ally already reaches the 0.20 cap. More allies add nothing more.
        p += Math.min(0.20, allies * 0.20);
        p += (bot.entity.method_6032() / bot.entity.method_6063()) * 0.20;
        // A bedless team of two or fewer pulls back harder (-0.30) than a bedless team of three or
        // more (-0.12).
        if (!team.bedAlive) p -= team.members().size() <= 2 ? 0.30 : 0.12;   // exposed side pulls back
        return clamp(p, 0.0, 1.0);
    }

    private static boolean canDisengage(Bot bot, boolean narrow, boolean canBuild,
                                        class_3222 enemy, double enemyDist) {
        if (enemy == null) return true;
        // Beyond 4 blocks, or when blocks can be placed, this does not decide the result; the
        // neighbour scan below does.
        if (narrow && !canBuild && enemyDist < 4.0) return false;     // nowhere to run or stand
        class_2338 under = bot.entity.method_24515().method_10074();
        int solid = 0;
        // The loop checks the four horizontal neighbours of the block below the feet. Two or more
        // solid neighbours counts as enough floor to back away on.
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            if (!bot.entity.method_37908().method_8320(under.method_10093(dir)).method_26215()) solid++;
        }
        return solid >= 2 || canBuild;
    }

    public static boolean onNarrowFooting(Bot bot) {
        class_2338 under = bot.entity.method_24515().method_10074();
        // Air directly underneath means the bot is airborne or falling, not on a beam, so this
        // returns false.
        if (bot.entity.method_37908().method_8320(under).method_26215()) return false;
        int open = 0;
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            if (bot.entity.method_37908().method_8320(under.method_10093(dir)).method_26215()) open++;
        }
        return open >= 2; // standing on a little beam
    }

    // ------------------------------------------------ helpers

    private static int countAlliesNear(Bot bot, Team team) {
        int n = 0;
        for (Bot other : BotManager.get().all()) {
            if (other == bot) continue;
            // Allies are matched by player name against the team. Only bots are counted here,
            // never human teammates.
            if (!team.isMember(other.entity.method_5477().getString())) continue;
            if (!other.entity.method_5805()) continue;
            if (bot.entity.method_19538().method_1022(other.entity.method_19538()) <= ENGAGEMENT_RADIUS) n++;
        }
        return n;
    }

    /** Armour tier read off the chestplate an opponent is seen wearing (0 = none … 3 = highest). */
    static double visibleChestTier(class_1799 chest) {
        if (chest.method_7960()) return 0.0;
        if (chest.method_7909() == class_1802.field_8523
                || chest.method_7909() == class_1802.field_8058) return 3.0;
        if (chest.method_7909() == class_1802.field_8873) return 2.0;
        // Any non-empty stack that is not one of the two listed items reads as 0.5, including
        // items that are not chestplates.
        return 0.5;
    }

    private static double weaponValue(class_1799 stack) {
        if (stack.method_7960()) return 0.0;
        if (stack.method_7909() instanceof class_1829 sword) {
            // Example: a sword with attack damage 6 and sharpness level 2 scores 1 + 1.2 + 0.6 =
            // 2.8. In computeOdds that gap is scaled by 0.12.
            return 1.0 + sword.method_8020() * 0.2
                    + class_1890.method_8225(class_1893.field_9118, stack) * 0.3;
        }
        if (stack.method_7909() == class_1802.field_8600
                && class_1890.method_8225(class_1893.field_9121, stack) > 0) return 0.8;
        if (stack.method_7909() instanceof class_1810) return 0.5;
        return 0.0;
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
