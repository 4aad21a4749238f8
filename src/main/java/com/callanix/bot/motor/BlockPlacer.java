package com.callanix.bot.motor;

import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.SkillProfile;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/** Block placement with world validation and human cadence. */
public final class BlockPlacer {
    private final class_3222 entity;
    private final SkillProfile skill;
    private final HumanRandom rng;
    private double placeCooldown;
    /** Why the most recent placeAt attempt failed (NONE = it succeeded). */
    public enum Failure { NONE, COOLDOWN, BELOW_ARENA, OCCUPIED, NO_SUPPORT, REACH, SIGHT, NO_BLOCKS, FUMBLE, CANT_SURVIVE }
    private Failure lastFailure = Failure.NONE;
    public Failure lastFailure() { return lastFailure; }

    public BlockPlacer(class_3222 entity, SkillProfile skill, HumanRandom rng) {
        this.entity = entity;
        this.skill = skill;
        this.rng = rng;
    }

    public void tick(double dt) {
        if (placeCooldown > 0.0) {
            placeCooldown -= dt;
        }
    }

    public boolean isReady() {
        return placeCooldown <= 0.0;
    }

    /** True if the inventory holds any bridgeable material. */
    public boolean hasBlocks() {
        return findBlockSlot() >= 0;
    }

    /** Total count of placeable blocks across the inventory. */
    public int countBlocks() {
        int total = 0;
        for (int i = 0; i < entity.method_31548().method_5439(); i++) {
            class_1799 stack = entity.method_31548().method_5438(i);
            if (stack.method_7909() instanceof class_1747 item && isBridgeMaterial(item.method_7711())) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Blocks a bot may use to bridge/pillar or for any throwaway placement: a fixed set of
     * blocks plus any wool colour.
     */
    public static boolean isBridgeMaterial(net.minecraft.class_2248 block) {
        if (block == net.minecraft.class_2246.field_9979 || block == net.minecraft.class_2246.field_10361
                || block == net.minecraft.class_2246.field_10467 || block == net.minecraft.class_2246.field_10471
                || block == net.minecraft.class_2246.field_10033 || block == net.minecraft.class_2246.field_10085) return true;
        return block.method_9564().method_26164(net.minecraft.class_3481.field_15481); // any wool colour
    }

    private int findBlockSlot() {
        return findBlockSlot(false);
    }

    /**
     * Slot of bridge material to place: the toughest one when {@code preferTough}, otherwise the
     * weakest. Hotbar slots get a small bonus so they win ties.
     */
    private int findBlockSlot(boolean preferTough) {
        int best = -1;
        int bestRank = Integer.MIN_VALUE;
        class_1661 inv = entity.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960() || !(stack.method_7909() instanceof class_1747 blockItem)
                    || !isBridgeMaterial(blockItem.method_7711())) continue;
            int rank = toughness(blockItem);
            // Negating the rank lets the same largest-score search pick the weakest material.
            int score = (preferTough ? rank : -rank) * 2;
            // The +1 hotbar bonus breaks ties only; a rank difference of 1 still outweighs it,
            // since scores change in steps of two.
            if (i < 9) score++; // hotbar bonus
            if (score > bestRank) { bestRank = score; best = i; }
        }
        return best;
    }

    /** Toughness rank of a bridge material; higher is tougher, 0 for anything unlisted. */
    private static int toughness(class_1747 item) {
        net.minecraft.class_2248 b = item.method_7711();
        if (b == net.minecraft.class_2246.field_10471) return 3;
        if (b == net.minecraft.class_2246.field_10085) return 4;
        if (b == net.minecraft.class_2246.field_9979 || b == net.minecraft.class_2246.field_10361) return 2;
        if (b == net.minecraft.class_2246.field_10033) return 1;
        return 0;
    }

    /**
     * Place a block at {@code target} (which must be air with a solid neighbor). Returns true on
     * the tick the block was placed, using one item from the inventory.
     */
    public boolean placeAt(class_2338 target) {
        return placeAt(target, false);
    }

    /** As {@link #placeAt(class_2338)}; {@code preferTough} picks the toughest material carried. */
    public boolean placeAt(class_2338 target, boolean preferTough) {
        if (!isReady()) {
            lastFailure = Failure.COOLDOWN;
            return false;
        }
        class_1937 level = entity.method_37908();
        // no placing while standing more than 3 blocks below the arena centre
        com.callanix.game.GameManager arenaMgr = com.callanix.game.GameManager.get();
        // A running game also requires the bot's feet to be no more than 3 blocks below the arena
        // centre's Y.
        if (arenaMgr != null && arenaMgr.isRunning() && arenaMgr.game() != null
                && entity.method_23318() < arenaMgr.game().arena.centre.method_10264() - 3) return failedPlacement(Failure.BELOW_ARENA);
        if (!level.method_8320(target).method_45474()) return failedPlacement(Failure.OCCUPIED);
        // keep the space around every team spawn clear (3x3 columns, from one below to three above)
        if (arenaMgr != null && arenaMgr.isRunning() && arenaMgr.game() != null) {
            for (com.callanix.game.Team t : arenaMgr.game().arena.teams) {
                // Rejects the 3x3 column around each spawn, from one below to three above it, for
                // example spawn Y 64 covers Y 63..67.
                if (t.spawnPos != null
                        && Math.abs(target.method_10263() - t.spawnPos.method_10263()) <= 1
                        && Math.abs(target.method_10260() - t.spawnPos.method_10260()) <= 1
                        && target.method_10264() >= t.spawnPos.method_10264() - 1
                        && target.method_10264() <= t.spawnPos.method_10264() + 3) return failedPlacement(Failure.OCCUPIED);
            }
        }
        class_2350 support = supportFace(target);
        if (support == null) return failedPlacement(Failure.NO_SUPPORT);
        double reach = 4.5;
        class_243 centre = new class_243(target.method_10263() + 0.5, target.method_10264() + 0.5, target.method_10260() + 0.5);
        if (entity.method_33571().method_1022(centre) > reach) return failedPlacement(Failure.REACH);
        net.minecraft.class_3959 ctx = new net.minecraft.class_3959(entity.method_33571(), centre, net.minecraft.class_3959.class_3960.field_17558, net.minecraft.class_3959.class_242.field_1348, entity);
        net.minecraft.class_3965 ray = level.method_17742(ctx);
        // Sight fails only when the ray stops on a non-air block that is neither the target nor
        // the support block found above.
        if (ray.method_17783() != net.minecraft.class_239.class_240.field_1333 && !ray.method_17777().equals(target)
                && !level.method_8320(ray.method_17777()).method_26215() && !ray.method_17777().equals(target.method_10093(support))) return failedPlacement(Failure.SIGHT);
        int slot = findBlockSlot(preferTough);
        if (slot < 0) return failedPlacement(Failure.NO_BLOCKS);

        // occasional human fumble, scaled by the skill profile
        if (rng.chance(skill.bridgeErrorChance)) {
            placeCooldown = humanPlaceDelay();
            lastFailure = Failure.FUMBLE;
            return false;
        }
        class_1799 stack = entity.method_31548().method_5438(slot);
        // Rechecks the chosen slot's item, so a non-block stack there is reported as NO_BLOCKS.
        if (!(stack.method_7909() instanceof class_1747 blockItem)) return failedPlacement(Failure.NO_BLOCKS);
        // Only hotbar slots are selected; a block taken from the backpack is placed without
        // changing the held slot.
        if (slot < 9) entity.method_31548().field_7545 = slot;
        net.minecraft.class_2248 block = blockItem.method_7711();
        net.minecraft.class_2680 toPlace = block.method_9564();
        // Blocks that need particular support are refused here rather than placed and then
        // dropped.
        if (!toPlace.method_26184(level, target)) return failedPlacement(Failure.CANT_SURVIVE); // block can't survive at the target
        level.method_8501(target, toPlace);
        level.method_8396(null, target, toPlace.method_26231().method_10598(), net.minecraft.class_3419.field_15245, 1.0f, 1.0f);
        stack.method_7934(1);
        // An emptied stack is replaced with the empty stack constant so the slot reads as empty.
        if (stack.method_7960()) {
            entity.method_31548().method_5447(slot, class_1799.field_8037);
        }
        entity.method_6104(class_1268.field_5808);
        placeCooldown = humanPlaceDelay();
        lastFailure = Failure.NONE;
        // record the placement under the bot's team
        com.callanix.game.GameManager gm = com.callanix.game.GameManager.get();
        // Assumes GameManager.get() is non-null here, unlike the checks earlier in this method.
        gm.notePlaced(target, gm.teamNameOf(entity.method_5477().getString()));
        if (com.callanix.diag.MatchLog.isRecording()) com.callanix.diag.MatchLog.get().event("PLACED", String.format("%s %d,%d,%d", entity.method_5477().getString(), target.method_10263(), target.method_10264(), target.method_10260()));
        return true;
    }

    /**
     * Every failure starts a cooldown, so repeated invalid targets are retried only at human pace.
     */
    private boolean failedPlacement(Failure why) {
        placeCooldown = humanPlaceDelay();
        lastFailure = why;
        return false;
    }

    private double humanPlaceDelay() {
        // Skill 0 gives a mean of 0.468 s and skill 1 gives 0.182 s, with a 25% spread and a floor
        // of 0.08 s.
        double base = (0.36 - 0.22 * skill.skill) * 1.3;
        return Math.max(0.08, rng.gaussian(base, base * 0.25));
    }

    /** Direction from the target to an adjacent supporting block, or null if there is none. */
    public net.minecraft.class_2350 supportFace(class_2338 target) {
        class_1937 level = entity.method_37908();
        for (net.minecraft.class_2350 direction : net.minecraft.class_2350.values()) {
            class_2338 neighbour = target.method_10093(direction);
            net.minecraft.class_2680 state = level.method_8320(neighbour);
            // The neighbour must be non-air and have a solid top face under the block's own shape
            // test, or it cannot act as support.
            if (!state.method_26215() && state.method_26216(level, neighbour)) return direction;
        }
        return null;
    }

    /**
     * Can the bot currently see {@code target} within reach? The ray from the eyes may hit nothing,
     * the target itself, an air block, or the target's support block.
     */
    public boolean canSee(class_2338 target) {
        class_1937 level = entity.method_37908();
        double reach = 4.5;
        class_243 centre = new class_243(target.method_10263() + 0.5, target.method_10264() + 0.5, target.method_10260() + 0.5);
        if (entity.method_33571().method_1022(centre) > reach) return false;
        net.minecraft.class_3959 ctx = new net.minecraft.class_3959(entity.method_33571(), centre, net.minecraft.class_3959.class_3960.field_17558, net.minecraft.class_3959.class_242.field_1348, entity);
        net.minecraft.class_3965 ray = level.method_17742(ctx);
        if (ray.method_17783() == net.minecraft.class_239.class_240.field_1333) return true;
        if (ray.method_17777().equals(target)) return true;
        // An air block on the ray is treated as not blocking sight.
        if (level.method_8320(ray.method_17777()).method_26215()) return true;
        net.minecraft.class_2350 face = supportFace(target);
        return face != null && ray.method_17777().equals(target.method_10093(face));
    }

    /** True if the target has room, a support face and the bot carries blocks. */
    public boolean canPlaceAt(class_2338 target) {
        class_1937 level = entity.method_37908();
        return level.method_8320(target).method_45474() && supportFace(target) != null && hasBlocks();
    }

    /** Give the bot blocks. */
    public void giveBlocks(net.minecraft.class_1792 item, int count) {
        entity.method_31548().method_7394(new class_1799(item, count));
    }
}
