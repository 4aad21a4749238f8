package com.callanix.mixin;

import com.callanix.game.TickSpeed;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the fixed 50ms tick-interval constants in the {@link MinecraftServer}
 * run loop with {@link TickSpeed#millisPerTick}, so the server ticks at the
 * configured rate instead of the vanilla 20 TPS.
 *
 * <p>Marked {@code require = 0}: if the constant is not found, the injection
 * is skipped and the server keeps its normal tick rate instead of refusing
 * to launch.
 */
@Mixin(MinecraftServer.class)
public class MinecraftServerMixin {

    /**
     * Every long constant equal to 50 in that method is replaced, not only the tick interval, so
     * any other 50L in the run loop also follows the tick speed.
     */
    @ModifyConstant(method = "method_29741", constant = @Constant(longValue = 50L), require = 0)
    private long callanix$tickInterval(long original) {
        // The value is read on each use, so changing TickSpeed.millisPerTick at run time takes
        // effect without a restart.
        return TickSpeed.millisPerTick;
    }
}
