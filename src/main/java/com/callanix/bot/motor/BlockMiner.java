package com.callanix.bot.motor;

import com.callanix.game.GameManager;

import net.minecraft.class_1268;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Long-lerping mining:
 * the break does not complete instantaneously — progress accumulates with the
 * tool-aware mining speed, and the crack stage animates on every observer's
 * screen via setBlockDestroyStage.
 * <p>
 * {@link #mine} returns true on the tick the block finally breaks.
 */
public final class BlockMiner {
    /** Vanilla survival reach is 4.5 blocks. */
    private static final double REACH = 4.5;

    private final class_3222 entity;
    private class_2338 target;
    private double progress;
    private int lastStage = -1;

    public BlockMiner(class_3222 entity) {
        this.entity = entity;
    }

    public class_2338 target() {
        return target;
    }

    public double progress() {
        return progress;
    }

    /** Abort mining the current block, clearing its crack overlay. */
    public void cancel() {
        if (target != null) {
            entity.method_37908().method_8517(entity.method_5628(), target, -1);
        }
        target = null;
        progress = 0.0;
        lastStage = -1;
    }

    public boolean isMining() {
        return target != null;
    }

    /** Block centre within reach of the eyes and in line of sight. */
    public boolean canReach(class_2338 pos) {
        // Compares squared distance against REACH squared, so no square root is taken; the block
        // centre must lie within 4.5 blocks of the eyes.
        if (entity.method_33571().method_1028(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > REACH * REACH) {
            return false;
        }
        return hasLineOfSight(pos);
    }

    /** True if the ray from the eyes to the block centre hits nothing or the block itself. */
    private boolean hasLineOfSight(class_2338 pos) {
        class_243 eye = entity.method_33571();
        class_243 centre = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        class_3965 hit = entity.method_37908().method_17742(new class_3959(eye, centre, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, entity));
        // A miss counts as clear sight, and so does a ray whose first hit is the target block
        // itself.
        return hit.method_17783() == class_239.class_240.field_1333 || hit.method_17777().equals(pos);
    }

    /**
     * @param dt elapsed seconds this frame
     * @return true if the block broke this call
     */
    public boolean mine(class_2338 pos, double dt) {
        class_1937 level = entity.method_37908();
        class_2680 state = level.method_8320(pos);
        if (state.method_26215() || !canReach(pos)) {
            cancel();
            return false;
        }
        GameManager gm = GameManager.get();
        if (gm.isRunning() && !gm.game().isBreakable(pos)) {
            cancel();
            return false;
        }
        // A new position restarts progress from zero and clears the old block's crack overlay; the
        // immutable copy keeps a mutable caller position from shifting the target later.
        if (!pos.equals(target)) {
            cancel();
            target = pos.method_10062();
            progress = 0.0;
        }
        new HandManager(entity).selectPickaxe();
        entity.method_7351(state);
        float hardness = state.method_26214(level, pos);
        // Negative hardness marks a block that cannot be broken, so mining is abandoned instead of
        // accumulating forever.
        if (hardness < 0.0f) {
            cancel();
            return false;
        }
        // Zero hardness breaks in a single tick (progress 1.0); otherwise progress grows by the
        // per-tick mining speed for the tool now selected.
        double perTick = hardness <= 0.0f ? 1.0 : state.method_26165(entity, level, pos);
        // dt is in seconds and one tick is 0.05 s, so a 0.1 s frame adds two ticks' worth of
        // progress.
        progress += perTick * (dt / 0.05);

        // Maps progress 0..1 to crack stages 0..9, for example 0.37 becomes stage 3; stage 10 and
        // above is never sent because the block breaks instead.
        int stage = (int) (progress * 10.0);
        if (stage != lastStage && stage < 10) {
            level.method_8517(entity.method_5628(), target, stage);
            lastStage = stage;
        }
        entity.method_6104(class_1268.field_5808);
        if (progress >= 1.0) {
            // The target is saved before cancel() nulls it; cancel() also clears the overlay
            // before the block is destroyed.
            class_2338 broken = target;
            cancel();
            level.method_8651(broken, false, entity);
            if (gm.isRunning()) {
                gm.game().onBlockBroken(broken, entity.method_5477().getString());
                gm.game().bedDefence().noteBroken(broken);
            }
            return true;
        }
        return false;
    }
}
