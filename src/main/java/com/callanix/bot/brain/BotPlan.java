package com.callanix.bot.brain;

import com.callanix.bot.Bot;
import com.callanix.shop.Currency;
import com.callanix.shop.Shop;

import net.minecraft.class_1802;

/**
 * The state a bot carries from one tick to the next: which strategy it committed to, when that
 * commitment runs out, and which lap of the loop it thinks it is on.
 */
public final class BotPlan {

    /**
     * The current lap: gather, spend, and breach. {@code DEFEND} is the lap happening to you
     * instead.
     */
    public enum Step { GATHER_HOME, GATHER_MID, SHOP, PUSH_BED, RETREAT, DEFEND }

    private Step step = Step.GATHER_HOME;

    private Strategy strategy;

    /** Who this bot wants to break. */
    private String targetTeam;

    /** Seconds until the bot is willing to reconsider. Counts down every tick. */
    private double strategyTimeLeft;

    /** Seconds left of commitment to the current {@link Step}. */
    private double stepCommitment;

    /** How long this bot has been on a gathering step. Reset on death and when a strategy is adopted. */
    private double timeGathering;

    /** Whether the chest is worth walking to. Left unchanged while the choice is locked. */
    private boolean wantsChest;
    private boolean chestChoiceLocked;

    /** Seconds during which shopping is held off. */
    private double shopSuppression;

    /** Seconds left of the opening after a kill. */
    private double opportunityWindow;

    public Strategy strategy() { return strategy; }
    public Step step() { return step; }
    public String targetTeam() { return targetTeam; }

    /** Opens a twelve-second window after a kill. */
    public void noteKill() { opportunityWindow = 12; }

    /** A death resets the strategy clock, the gathering time and any open opportunity. */
    public void noteDeath() {
        opportunityWindow = 0;
        strategyTimeLeft = 0;
        timeGathering = 0;
    }

    public void tick(double dt) {
        // Counters are only decremented while positive, so they stop at a small negative value at
        // most, and every check reads them as "> 0" or "<= 0".
        if (strategyTimeLeft > 0) strategyTimeLeft -= dt;
        if (opportunityWindow > 0) opportunityWindow -= dt;
        if (stepCommitment > 0) stepCommitment -= dt;
        if (shopSuppression > 0) shopSuppression -= dt;
        // Only the gathering steps add to this, so time spent shopping or pushing does not count
        // toward maxGatherSeconds.
        if (step == Step.GATHER_HOME || step == Step.GATHER_MID) timeGathering += dt;
    }

    /** True while the commitment to the current step has not run out. */
    public boolean stepIsCommitted() { return stepCommitment > 0; }

    /** Drops the step commitment and unlocks the chest choice. */
    public void releaseCommitment() {
        stepCommitment = 0;
        chestChoiceLocked = false;
    }

    public boolean gatheredLongEnough() {
        // Without a strategy the bot never counts as having gathered long enough.
        return strategy != null && timeGathering >= strategy.maxGatherSeconds;
    }

    /** True for a short while after a kill. */
    public boolean hasOpportunity() { return opportunityWindow > 0; }

    public boolean needsNewStrategy() { return strategy == null || strategyTimeLeft <= 0; }

    public void adopt(Strategy next, String team) {
        this.strategy = next;
        this.targetTeam = team;
        // The target team and the timer are set together; setTargetTeam changes only the target.
        this.strategyTimeLeft = next.durationSeconds;
        this.timeGathering = 0;
    }

    /** Caught out: the world no longer matches the plan, decide again on the next think. */
    public void invalidate() { strategyTimeLeft = 0; }

    /** Re-pick the target without restarting the strategy's clock. */
    public void setTargetTeam(String team) { this.targetTeam = team; }

    public boolean wantsChest() { return wantsChest; }

    /** Ignored while the chest choice is locked. */
    public void setWantsChest(boolean wants) {
        if (chestChoiceLocked) return;
        this.wantsChest = wants;
    }

    /** Locks the chest choice; moving to any step other than {@code SHOP} unlocks it again. */
    public void lockChestChoice() { this.chestChoiceLocked = true; }
    public void unlockChestChoice() { this.chestChoiceLocked = false; }

    public boolean shopSuppressed() { return shopSuppression > 0; }
    /**
     * Keeps the longer hold-off, so a short call never shortens a longer suppression already
     * running.
     */
    public void suppressShop(double seconds) { shopSuppression = Math.max(shopSuppression, seconds); }
    public void clearShopSuppression() { shopSuppression = 0; }

    public void setStep(Step next) {
        // Runs before the same-step check, so even re-setting the current step unlocks the chest
        // choice unless that step is SHOP.
        if (next != Step.SHOP) chestChoiceLocked = false;
        // Re-setting the same step neither restarts its commitment nor resets the gathering time.
        if (next == step) return;
        // Commitment in seconds per step, e.g. a 25-second PUSH_BED makes stepIsCommitted true for
        // 25 seconds of ticks unless released.
        this.stepCommitment = switch (next) {
            case GATHER_HOME, GATHER_MID -> 12;
            case SHOP -> 4;
            case PUSH_BED -> 25;
            case RETREAT -> 7;
            case DEFEND -> 4;
        };
        this.step = next;
    }

    // ---------------------------------------------------------------------------------------
    // Goals. A strategy is an idea; a goal is a test of it.
    // ---------------------------------------------------------------------------------------

    public boolean kitSatisfied(Bot bot) {
        if (strategy == null) return false;
        if (countBlocks(bot) < strategy.woolWanted) return false;
        // A sword tier of at least 1 counts as the better sword.
        if (strategy.wantsBetterSword && Shop.swordTier(bot) < 1) return false;
        if (strategy.wantsArmour && !hasArmour(bot)) return false;
        if (strategy.wantsBow && !has(bot, class_1802.field_8102)) return false;
        return true;
    }

    /** What is still missing, for the log — "why are we still gathering" needs an answer. */
    public String missingSummary(Bot bot) {
        if (strategy == null) return "-";
        StringBuilder s = new StringBuilder();
        int wool = countBlocks(bot);
        // Produces, for example, "wool12/32" when 12 of 32 wanted blocks are carried.
        if (wool < strategy.woolWanted) s.append("wool").append(wool).append('/').append(strategy.woolWanted).append(' ');
        if (strategy.wantsBetterSword && Shop.swordTier(bot) < 1) s.append("sword ");
        if (strategy.wantsArmour && !hasArmour(bot)) s.append("armour ");
        if (strategy.wantsBow && !has(bot, class_1802.field_8102)) s.append("bow ");
        // Trim removes the separator left after the last item.
        return s.length() == 0 ? "complete" : s.toString().trim();
    }

    /** Gold counts four times as much as iron; bronze is not counted. */
    public int valuablesCarried(Bot bot) {
        // With 3 gold and 5 iron this gives 3 * 4 + 5 = 17.
        return count(bot, Currency.GOLD.item) * 4 + count(bot, Currency.IRON.item);
    }

    /** Whether the bot carries any currency at all. */
    public boolean canAffordSomething(Bot bot) {
        return count(bot, Currency.BRONZE.item) >= 1
                || count(bot, Currency.IRON.item) >= 1
                || count(bot, Currency.GOLD.item) >= 1;
    }

    public static int countBlocks(Bot bot) {
        return bot.placer().countBlocks();
    }

    public static int count(Bot bot, net.minecraft.class_1792 item) {
        int n = 0;
        net.minecraft.class_1661 inv = bot.entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            net.minecraft.class_1799 s = inv.method_5438(i);
            // Adds whole stack sizes over every inventory slot, so split stacks of the same item
            // add up.
            if (s.method_7909() == item) n += s.method_7947();
        }
        return n;
    }

    private static boolean has(Bot bot, net.minecraft.class_1792 item) { return count(bot, item) > 0; }

    private static boolean hasArmour(Bot bot) {
        // Any non-empty armour slot counts, so one piece is enough.
        for (net.minecraft.class_1799 s : bot.entity.method_31548().field_7548)
            if (!s.method_7960()) return true;
        return false;
    }
}
