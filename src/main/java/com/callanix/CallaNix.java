/*
 * Registers the mod's commands and engine event hooks at startup and routes each event to the
 * game, bot, match-log and shop singletons. Block breaks pass through a BEFORE check that guards
 * beds and map blocks, then an AFTER hook that credits the break. Damage goes through a team
 * filter and a recording listener, and bot deaths are handed to the game instead of the vanilla
 * flow. Several hooks do nothing unless GameManager reports a running game. Each server tick runs
 * the game, then every bot, then the match log, timing the game phase before TickProfile closes
 * the tick.
 */
package com.callanix;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.command.BotCommands;
import com.callanix.diag.MatchLog;
import com.callanix.diag.TickProfile;
import com.callanix.game.GameManager;
import com.callanix.shop.ShopMenu;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1665;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Entry point. Bootstraps every subsystem and hooks the engine events. */
public class CallaNix implements ModInitializer {

    /**
     * Also names the logger below.
     */
    public static final String MOD_ID = "callanix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) ->
                BotCommands.register(dispatcher));

        // bed ownership: breaking any bed block destroys the whole bed
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, entity) -> {
            GameManager gm = GameManager.get();
            // Returning true lets the break proceed, so with no game running every block breaks
            // normally.
            if (!gm.isRunning()) return true;
            if (state.method_26204() instanceof class_2244) {
                String breaker = player.method_5477().getString();
                // The bed branch always returns false, so the AFTER hook never fires for beds. The
                // game is credited here instead, and only a counted break removes the bed.
                boolean counted = gm.game().onBlockBroken(pos, breaker);
                if (counted) {
                    gm.game().bedDefence().noteBroken(pos);
                    // remove both halves so the bed visibly dies
                    class_2338 other = pos.method_10093(state.method_11654(class_2244.field_11177));
                    if (!(world.method_8320(other).method_26204() instanceof class_2244)) {
                        other = pos.method_10093(state.method_11654(class_2244.field_11177).method_10153());
                    }
                    // The broken half is cleared first, and the partner only if it is still a bed,
                    // so a non-bed neighbour is never overwritten.
                    world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    if (world.method_8320(other).method_26204() instanceof class_2244) {
                        world.method_8652(other, class_2246.field_10124.method_9564(), 3);
                    }
                }
                // A bed the game does not count stays fully intact.
                return false; // beds are never broken the vanilla way
            }
            // the map itself is indestructible
            if (gm.game().isBreakable(pos)) return true;
            // Only class_3222 breakers get the red message; anyone else is refused silently.
            if (player instanceof class_3222 sp) {
                sp.method_7353(class_2561.method_43470("That is part of the map.")
                        .method_27692(class_124.field_1061), true);
            }
            return false;
        });

        // credit allowed breaks and report them to bed defence
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, entity) -> {
            GameManager gm = GameManager.get();
            if (gm.isRunning()) {
                // Runs only for breaks BEFORE allowed, which excludes beds, so no break is
                // credited twice. The return value of onBlockBroken is ignored here.
                gm.game().onBlockBroken(pos, player.method_5477().getString());
                gm.game().bedDefence().noteBroken(pos);
            }
        });

        // combat: friendly fire off, same-team damage cancelled
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Only player-on-player damage is filtered; a victim or attacking entity that is not a
            // class_3222 passes.
            if (!(entity instanceof class_3222 victim)) return true;
            class_1297 attackingEntity = source.method_5529();
            if (!(attackingEntity instanceof class_3222 attacker)) return true;
            // Self-damage is allowed even though a player is always on their own team.
            if (attacker == victim) return true; // self-inflicted damage
            GameManager gm = GameManager.get();
            // Outside a running game, teammates can hurt each other.
            if (gm.isRunning() && gm.sameTeam(
                    attacker.method_5477().getString(),
                    victim.method_5477().getString())) {
                return false;
            }
            return true;
        });

        // match log: record the damage as it is applied
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (MatchLog.isRecording() && entity instanceof class_3222) {
                // When there is no attacking entity, the source's method_5525 value is used as the
                // attacker label.
                String attacker = source.method_5529() == null ? source.method_5525()
                        : source.method_5529().method_5477().getString();
                MatchLog.get().onDamage(entity, attacker, amount,
                        source.method_5526() instanceof class_1665);
            }
            // Always true, so recording never blocks damage.
            return true;
        });

        // death: real death flow for humans, game-handled death for bots
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 serverPlayer)) return true;
            GameManager gm = GameManager.get();
            if (!gm.isRunning()) return true;
            // A null lookup means the dying player is not a bot.
            Bot bot = BotManager.get().byEntity(serverPlayer);
            if (bot == null) {
                // a human died: clear the inventory
                if (gm.game().isHuman(serverPlayer.method_5477().getString())) {
                    serverPlayer.method_31548().method_5448();
                }
                return true; // normal vanilla respawn flow
            }
            gm.game().onFatalDamage(bot, source);
            // The bot's body never really dies, so its Bot entry and entity stay registered.
            return false; // cancel real death; the game handles the bot
        });

        // keep match mode after respawns
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            GameManager gm = GameManager.get();
            // The new player object is passed, since match state must be applied to the respawned
            // object.
            if (gm.isRunning()) gm.handlePlayerRespawn(newPlayer);
        });

        // villagers: right-click opens the shop
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Every rejected case returns field_5811; only a class_3222 player using a class_1646
            // during a running game opens the shop and gets field_5812.
            if (world.field_9236) return class_1269.field_5811;
            if (!(entity instanceof class_1646)) return class_1269.field_5811;
            if (!GameManager.get().isRunning()) return class_1269.field_5811;
            if (player instanceof class_3222 serverPlayer) {
                ShopMenu.open(serverPlayer);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });

        // main loop
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // time the game phase for the tick profile
            long t0 = System.nanoTime();
            // Only this call is counted as game time; bots are timed one by one inside tickAll.
            GameManager.get().tick(server);
            TickProfile.addGame(System.nanoTime() - t0);

            BotManager.get().tickAll(server);
            if (MatchLog.isRecording()) MatchLog.get().tick();
            // Called last so the tick total includes the game, bot and match-log work.
            TickProfile.endTick();
        });

        LOGGER.info("AI Bed Wars ready");
    }
}
