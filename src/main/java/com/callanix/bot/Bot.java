package com.callanix.bot;

import com.callanix.bot.brain.BotMemory;
import com.callanix.bot.brain.Campaign;
import com.callanix.bot.brain.Personality;
import com.callanix.bot.brain.Situation;
import com.callanix.bot.brain.SituationAssessor;
import com.callanix.bot.human.AimController;
import com.callanix.bot.human.HumanRandom;
import com.callanix.bot.human.Perception;
import com.callanix.bot.human.ReactionQueue;
import com.callanix.bot.human.SkillProfile;
import com.callanix.bot.motor.BlockMiner;
import com.callanix.bot.motor.BlockPlacer;
import com.callanix.bot.motor.BowController;
import com.callanix.bot.motor.HandManager;
import com.callanix.bot.motor.MovementController;
import com.callanix.bot.motor.TacticalBuilder;
import com.callanix.combat.CombatSettings;
import com.callanix.diag.MatchLog;
import com.callanix.game.GameManager;
import com.callanix.game.Team;
import com.callanix.shop.Shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * The bot orchestrator. Each tick it decides what to do now, roughly in this order:
 *
 * <ol>
 *   <li>React to being hit (knockback, flinch, retaliation).</li>
 *   <li>Pick a visible target and let the reaction queue delay the decision.</li>
 *   <li>Decide whether the target is worth engaging, within leash and loot constraints.</li>
 *   <li>Fight (melee or bow), recover from knockback, or roam toward the current goal.</li>
 *   <li>Housekeeping: healing, potions, eating, tactical building, clutch saves and the freeze watchdog.</li>
 * </ol>
 */
public final class Bot {

    private static final double TICK_SECONDS = 0.05;

    private static final double SIGHT_RANGE = 48.0;
    /** Melee reach used for swinging and for the "right on top of us" checks. */
    private static final double MELEE_RANGE = 3.0;
    /** Distance melee strafing closes to, inside the reach edge. */
    private static final double PREFERRED_MELEE_DISTANCE = 2.4;
    /** Normal range at which a committed target is engaged. */
    private static final double ENGAGE_RANGE = 22.0;
    private static final double HARASS_RANGE = 46.0;
    /** Engage range while retaliating against a recent attacker. */
    private static final double RETALIATE_ENGAGE_RANGE = 34.0;
    /** How long a hit keeps the bot focused on its attacker. */
    private static final double RETALIATE_SECONDS = 4.0;
    /** How long movement is suppressed after taking a hit. */
    private static final double KNOCKBACK_SECONDS = 0.45;

    /** Bow harassment range, longer for targets standing in the open. */
    private double harassRangeFor(final class_3222 target) {
        return isExposed(target) ? skill.harassRangeExposed : skill.harassRange;
    }

    public final class_3222 entity;
    public final SkillProfile skill;
    public final Personality personality;
    private final HumanRandom rng;

    private final Perception perception;
    private final AimController aim;
    private final ReactionQueue<class_3222> targetQueue;
    private final MovementController movement;
    private final BlockPlacer placer;
    private final BlockMiner miner;
    private final BowController bow;
    private final TacticalBuilder tactics;
    private final HandManager hands;

    private class_3222 committedTarget;
    private double attackCooldown;
    private double engagementDelay;
    private class_3222 lastEngaged;
    private double healCooldown;
    private Situation situation;
    private double lastHealth;
    private int strafeDirection = 1;
    private double strafeFlipTimer;
    private class_2338 roamGoal;
    private double knockbackTimer;
    private class_3222 lastAttacker;
    private double retaliateTimer;
    private String teamName;
    private boolean holdPosition;
    private int retreatTicks;

    private double scanYaw;
    private double scanTimer;
    private boolean glancing;
    private double glanceTimer;
    private double glanceYaw;
    private double weaveTimer;

    /** Allows a retreat toward the roam goal for the next few ticks. */
    public void setRetreating(final boolean retreating) {
        if (retreating) {
            retreatTicks = 3;
        }
    }

    private int weaveDirection = 1;
    private double eatCooldown;
    private double potionCooldown;

    /** What this bot has learned during play, as opposed to what it was scripted to do. */
    private final BotMemory memory = new BotMemory();

    /** Who the bot has just decided it cannot reach, and how long not to pick them again. */
    private class_3222 unreachableTarget;
    private double unreachableIgnoreTimer;
    private double stalemateTimer;

    /**
     * True while an objective is in progress. While set and health is above 8, the bot does not
     * engage targets.
     */
    private boolean objectiveLock;

    /**
     * Detects a bot that is not moving and not doing anything on purpose, and nudges it loose
     * after a few seconds.
     */
    private class_243 watchdogAnchor;
    private double watchdogSeconds;
    private double watchdogNudgeTimer;

    /** The plan this bot is following, or null if none has been assigned. */
    private Campaign campaign;

    // ---- Oversight ---------------------------------------------------------------------------
    /**
     * A position the bot has been ordered not to stray from. Targets farther than the radius from
     * this point are not chased, except with a bow or when they are close to the bot itself.
     *
     * <p>This is separate from {@link #roamGoal} and {@link #holdPosition}: those mean "where I am
     * going" and "stand still", while this means "do not chase targets beyond N blocks from this
     * point".</p>
     */
    private class_2338 leashAnchor;
    private double leashRadius;
    private double leashLogTimer;
    private int leashRefusals;

    /**
     * A temporary detour target that takes precedence over {@link #roamGoal} while roaming and
     * expires on its own.
     */
    private class_2338 lootGoal;
    private double lootGoalTimer;

    /** Name of a player to prefer strongly when choosing targets. */
    private String focusTarget;

    /** Sets the post this bot guards and how far from it targets may be chased. */
    public void setLeash(final class_2338 anchor, final double radius) {
        this.leashAnchor = anchor;
        this.leashRadius = radius;
    }

    public void clearLeash() {
        this.leashAnchor = null;
    }

    public int leashRefusals() {
        return leashRefusals;
    }

    /** Offer this bot a detour. @param pos where the loot is, @param seconds how long the detour lasts. */
    public void setLootGoal(final class_2338 pos, final double seconds) {
        this.lootGoal = pos;
        this.lootGoalTimer = seconds;
    }

    public void setFocusTarget(final String name) {
        this.focusTarget = name;
    }

    /**
     * Whether chasing {@code target} is within our post. A target within four blocks of the bot
     * always counts.
     */
    public boolean withinLeash(final class_3222 target) {
        if (leashAnchor == null || target == null) {
            return true;
        }
        if (this.entity.method_19538().method_1022(target.method_19538()) <= 4.0) {
            return true;
        }
        return Math.sqrt(target.method_24515().method_10262(leashAnchor)) <= leashRadius;
    }

    public Bot(final class_3222 entity, final SkillProfile skill, final Personality personality, final long seed) {
        this.entity = entity;
        this.skill = skill;
        this.personality = personality;
        this.rng = new HumanRandom(seed);

        this.perception = new Perception(skill);
        this.aim = new AimController(skill, rng);
        this.targetQueue = new ReactionQueue<>(skill, rng);
        this.placer = new BlockPlacer(entity, skill, rng);
        this.miner = new BlockMiner(entity);
        this.bow = new BowController(entity, skill, rng);
        this.tactics = new TacticalBuilder(this);
        this.hands = new HandManager(entity);
        this.movement = new MovementController(entity, skill, rng, placer);
        this.lastHealth = entity.method_6032();
        this.strafeFlipTimer = rng.range(0.4, 1.3);
        this.scanYaw = entity.method_36454();
        this.scanTimer = rng.range(0.5, 2.0);
    }

    /** One server tick of deliberation and action. Call once per tick. */
    public void tick(final long nowMs, final List<class_3222> nearbyPlayers) {
        if (!entity.method_5805()) return;

        memory.tick(TICK_SECONDS);

        detectBeingHit(nowMs);

        if (knockbackTimer > 0) {
            knockbackTimer -= TICK_SECONDS;
        }
        if (retaliateTimer > 0) {
            retaliateTimer -= TICK_SECONDS;
        }
        if (unreachableIgnoreTimer > 0) {
            unreachableIgnoreTimer -= TICK_SECONDS;
            if (unreachableIgnoreTimer <= 0) {
                unreachableTarget = null; // long enough, give them another look
            }
        }

        final List<class_3222> enemies = new ArrayList<>(nearbyPlayers.size());
        for (final class_3222 player : nearbyPlayers) {
            if (player == this.entity || isTeammate(player)) {
                continue;
            }
            enemies.add(player);
        }
        // Update perception first, then let the reaction queue delay the switch to a new target.
        perception.update(this.entity, enemies, skill.sightRange, nowMs);
        final class_3222 observed = chooseTarget();
        // The attacker overrides the observed target only while the retaliation window is open,
        // the attacker is alive, and they are not currently ruled out as unreachable.
        final boolean attackerAvailable = retaliateTimer > 0 && lastAttacker != null && lastAttacker.method_5805()
                && (lastAttacker != unreachableTarget || !(unreachableIgnoreTimer > 0));
        class_3222 candidate = attackerAvailable ? lastAttacker : observed;
        targetQueue.submit(candidate, nowMs);
        class_3222 target = targetQueue.poll(nowMs);
        // The reaction queue may hand back a target that died or became a spectator while the
        // decision was delayed, so it is dropped here rather than engaged.
        if (target != null && (!target.method_5805() || target.method_7325())) {
            target = null;
        }
        committedTarget = target;
        double relevantRange = attackerAvailable
                ? RETALIATE_ENGAGE_RANGE : ENGAGE_RANGE;
        boolean bowStandoff = false;
        if (committedTarget != null && bow.hasBow()) {
            final double distance = entity.method_19538().method_1022(committedTarget.method_19538());
            final double harassRange = harassRangeFor(committedTarget);
            // The bow range only extends engagement beyond the normal range; a target already
            // inside relevantRange is fought normally. Standoff (hold still and shoot) applies
            // only when not retaliating, so a retaliating bot may still chase.
            if (distance > relevantRange && distance <= harassRange) {
                relevantRange = harassRange;
                bowStandoff = !attackerAvailable;
            }
        }
        boolean engage = committedTarget != null
                && entity.method_19538().method_1022(committedTarget.method_19538()) <= relevantRange;

        // Leash: do not chase targets far from the post, unless they are within four blocks of
        // the bot itself.
        if (leashLogTimer > 0) {
            leashLogTimer -= TICK_SECONDS;
        }
        // Bow standoffs are exempt because the bot does not move toward the target in a standoff,
        // so the post is not left.
        if (engage && leashAnchor != null && !bowStandoff) {
            final double distFromPost = Math.sqrt(committedTarget.method_24515().method_10262(leashAnchor));
            final double distToTarget = entity.method_19538().method_1022(committedTarget.method_19538());
            if (distFromPost > leashRadius && distToTarget > 4.0) {
                // With a bow in range, keep shooting from here instead of chasing.
                if (bow.hasBow() && distToTarget <= harassRangeFor(committedTarget)) {
                    bowStandoff = true;
                } else {
                    engage = false;
                    leashRefusals++;
                    // The log timer limits LEASH events to one per 8 seconds per bot, while
                    // leashRefusals still counts every refused tick.
                    if (leashLogTimer <= 0 && MatchLog.isRecording()) {
                        leashLogTimer = 8.0;
                        MatchLog.get().event("LEASH", String.format(
                                "%s let %s go: %.0f from post > leash %.0f (range %.0f, bow=%s)",
                                entity.method_5477().getString(), committedTarget.method_5477().getString(),
                                distFromPost, leashRadius, distToTarget, bow.hasBow()));
                    }
                }
            }
        }

        // While a loot detour is active, only fight targets that are already close.
        if (lootGoalTimer > 0) {
            lootGoalTimer -= TICK_SECONDS;
            if (lootGoalTimer <= 0) {
                lootGoal = null;
            }
        }
        // Retaliation and bow standoffs still proceed during a loot detour; only optional fights
        // farther than 3.5 blocks are dropped.
        if (lootGoal != null && engage && !attackerAvailable && !bowStandoff) {
            final double d = entity.method_19538().method_1022(committedTarget.method_19538());
            if (d > 3.5) {
                engage = false;
            }
        }

        // Above 8 health the objective wins; at 8 or below the bot may fight back, which matches
        // the golden apple threshold in tryHeal.
        if (objectiveLock && entity.method_6032() > 8.0f) {
            engage = false;
        }

        final boolean knockedBack = knockbackTimer > 0;

        updateWeave();

        // Falling over the void takes priority over everything else.
        final boolean voidDanger = movement.isOverVoid() && !entity.method_24828();
        if (voidDanger) {
            movement.steerToSafety(committedTarget == null ? null : committedTarget.method_19538());
            if (committedTarget != null) aimAt(committedTarget);
        } else if (engage) {
            // Movement is disallowed while knockback is active, so the knockback velocity is not
            // overwritten by walking input.
            engage(committedTarget, !knockedBack, bowStandoff);
        } else if (knockedBack) {
            movement.releaseInputs();
            faceLastAttacker();
        } else {
            roam();
        }

        placer.tick(TICK_SECONDS);
        // Counts down the retreat permission granted by setRetreating; it lapses three ticks after
        // the last call with true.
        if (retreatTicks > 0) retreatTicks--;
        bow.tickCooldown(TICK_SECONDS);
        tryHeal();
        tryPotion();
        tryEat();
        tactics.tick(TICK_SECONDS);
        tryClutchSave();
        runFreezeWatchdog();

        // The attack cooldown is decremented after engage, so a swing set this tick is not
        // shortened on the same tick.
        if (attackCooldown > 0) {
            attackCooldown -= TICK_SECONDS;
        }
    }

    /**
     * If the bot has stayed within 1.2 blocks for three seconds without doing anything on purpose,
     * clear its movement and nudge it in a random safe direction.
     */
    private void runFreezeWatchdog() {
        // Any of these resets the stall timer; the watchdog only acts when none holds, including
        // having no committed target.
        final boolean doingSomethingOnPurpose = holdPosition || miner.isMining() || bow.isDrawing()
                || entity.method_6115() || entity.method_7325() || movement.isBridging()
                || movement.isTowering() || movement.hasArrived() || committedTarget != null;
        if (doingSomethingOnPurpose) {
            watchdogAnchor = entity.method_19538();
            watchdogSeconds = 0.0;
            return;
        }
        // Drifting more than 1.2 blocks from the anchor counts as movement, so the anchor moves
        // and the three-second count restarts.
        if (watchdogAnchor == null || entity.method_19538().method_1022(watchdogAnchor) > 1.2) {
            watchdogAnchor = entity.method_19538();
            watchdogSeconds = 0.0;
            return;
        }

        watchdogSeconds += TICK_SECONDS;
        if (watchdogNudgeTimer > 0) {
            watchdogNudgeTimer -= TICK_SECONDS;
        }
        // After a nudge the one-second nudge timer blocks another nudge until it expires, even if
        // the bot is still stuck.
        if (watchdogSeconds < 3.0 || watchdogNudgeTimer > 0) {
            return;
        }
        if (MatchLog.isRecording()) {
            MatchLog.get().event("UNSTUCK", String.format(
                    "%s motionless %.1fs (blocked=%s for %.1fs, target=%s, goal=%s, pos=%s next=%s %s) - forcing unstick",
                    entity.method_5477().getString(), watchdogSeconds, movement.blockedReason(),
                    movement.blockedSeconds(),
                    committedTarget == null ? "-" : committedTarget.method_5477().getString(),
                    roamGoal == null ? "-" : roamGoal.method_23854(),
                    entity.method_24515().method_23854(),
                    movement.nextWaypoint() == null ? "-" : movement.nextWaypoint().method_23854(),
                    movement.searchDiag()));
        }

        // committedTarget is always null here since the purposeful check above returns otherwise;
        // the call is kept for consistency with markUnreachable's effects.
        if (currentTarget() != null) {
            markUnreachable(currentTarget());
        }
        movement.clear();
        // Bridging is permitted again only if the bot has blocks to place, so the path search
        // after clearing does not plan bridges it cannot build.
        movement.navigator().setAllowBridging(placer.hasBlocks());
        // Prefer a direction with safe ground for 4.2 blocks (and hop); after five tries accept 2.1.
        class_243 best = null;
        boolean jumpProbe = false;
        // The first five attempts accept only a 4.2-block safe direction; later attempts also
        // accept 2.1 blocks. If none of the ten succeed, no nudge is given but the timers still
        // reset.
        for (int attempt = 0; attempt < 10 && best == null; attempt++) {
            final double bearing = rng.range(0.0, Math.PI * 2.0);
            final class_243 dir = new class_243(Math.cos(bearing), 0.0, Math.sin(bearing));
            if (movement.isSafeDirection(dir, 4.2)) {
                best = dir;
                jumpProbe = true;
            } else if (attempt >= 5 && movement.isSafeDirection(dir, 2.1)) {
                best = dir;
            }
        }
        if (best != null) {
            movement.nudge(best);
            // Sprinting is turned off for the nudge; jumping is used only with the longer
            // clearance and when the footing is not narrow.
            entity.method_5728(false);
            final boolean narrow = SituationAssessor.onNarrowFooting(this);
            entity.method_6100(jumpProbe && !narrow);
        }
        watchdogNudgeTimer = 1.0;
        watchdogSeconds = 0.0;
        watchdogAnchor = entity.method_19538();
    }

    /** Remember, for a while, that this player cannot be reached right now, and drop them as target. */
    private void markUnreachable(final class_3222 target) {
        unreachableTarget = target;
        // For 6 seconds chooseTarget skips this player unless they come within melee range or near
        // our bed, and tick does not retaliate against them.
        unreachableIgnoreTimer = 6.0;
        committedTarget = null;
        lastEngaged = null;
        // Clearing the queue stops a pending delayed switch from re-committing to the same player
        // next tick.
        targetQueue.clear();
        stalemateTimer = 0.0;
        if (MatchLog.isRecording()) {
            MatchLog.get().event("STALEMATE", String.format(
                    "%s cannot reach %s (%.1f blocks, no safe footing) - breaking off",
                    entity.method_5477().getString(), target.method_5477().getString(),
                    entity.method_19538().method_1022(target.method_19538())));
        }
    }

    /** Side-to-side weaving while the tactical builder wants cover. */
    private void updateWeave() {
        if (!tactics.wantsCover()) {
            movement.setWeave(0);
            return;
        }
        weaveTimer -= TICK_SECONDS;
        if (weaveTimer <= 0) {
            weaveDirection = -weaveDirection;
            // Skilled players weave on a shorter beat.
            weaveTimer = rng.range(0.25, 0.7 - 0.2 * skill.skill);
        }
        movement.setWeave(weaveDirection);
    }

    /** Eat when hungry, but only when no target is within 14 blocks. */
    private void tryEat() {
        if (eatCooldown > 0) {
            eatCooldown -= TICK_SECONDS;
            return;
        }
        if (entity.method_6115()) return;
        // Food level runs 0 to 20; the bot only eats at 13 or below.
        if (entity.method_7344().method_7586() > 13) return;
        final class_3222 threat = committedTarget;
        if (threat != null && entity.method_19538().method_1022(threat.method_19538()) < 14.0) return;
        if (!hands.selectFood()) return;
        entity.method_6019(class_1268.field_5808);
        eatCooldown = 4.0;
        if (MatchLog.isRecording()) {
            MatchLog.get().event("EAT", String.format("%s stopped to eat at food=%d",
                    entity.method_5477().getString(), entity.method_7344().method_7586()));
        }
    }

    /** Notice, from a health drop since last tick, that we have been hit, and react to it. */
    private void detectBeingHit(final long nowMs) {
        final float health = entity.method_6032();
        // The 0.01 margin ignores float noise; any real drop, including from non-player damage,
        // starts the knockback window.
        if (health < lastHealth - 0.01f) {
            knockbackTimer = KNOCKBACK_SECONDS;

            final class_1297 attacker = entity.method_6065();
            final class_3222 attackerPlayer = attacker instanceof class_3222 p ? p : null;
            if (attackerPlayer != null && !isTeammate(attackerPlayer)) {
                lastAttacker = attackerPlayer;
                // The bot applies the attacker's knockback itself, as its entity is not otherwise
                // pushed by the hit.
                applyMissingKnockback(attackerPlayer);

                // A hit from outside our field of view startles the aim.
                if (!perception.isWithinFieldOfView(entity, attackerPlayer.method_19538())) {
                    aim.startle();
                }
                perception.forceSighting(attackerPlayer, attackerPlayer.method_19538(), nowMs);

                // Switch to the attacker faster than a normal target change.
                targetQueue.submitUrgent(attackerPlayer, nowMs, 0.55);
                retaliateTimer = RETALIATE_SECONDS;

                // Hits from more than 8 blocks away are treated as ranged.
                if (entity.method_19538().method_1022(attackerPlayer.method_19538()) > 8.0) {
                    tactics.noteRangedHit(attackerPlayer.method_19538());
                    memory.noteArrowHit();
                }
            } else if (attackerPlayer == null) {
                aim.startle();
            }
        }
        lastHealth = health;
    }

    /**
     * Apply knockback from {@code attacker} to the bot ourselves: base strength 0.4, plus 0.5 when
     * the attacker is sprinting, plus 0.5 per level of the attacker's knockback enchantment.
     */
    private void applyMissingKnockback(final class_3222 attacker) {
        double dx = attacker.method_23317() - entity.method_23317();
        double dz = attacker.method_23321() - entity.method_23321();
        final double distanceSq = dx * dx + dz * dz;
        // Below 0.01 blocks horizontally the direction is undefined; a tiny random vector still
        // gives the knockback call a direction to push along.
        if (distanceSq < 1.0e-4) {
            // Dead centre cannot pick a direction, so pick a random one rather than no motion.
            dx = rng.range(-0.01, 0.01);
            dz = rng.range(-0.01, 0.01);
        }

        double strength = 0.4;
        if (attacker.method_5624()) {
            strength += 0.5;
        }
        // Example: a sprinting attacker with knockback II gives 0.4 + 0.5 + 1.0 = 1.9.
        strength += 0.5 * class_1890.method_8205(attacker);

        entity.method_6005(strength, dx, dz);
        // Marks velocity as changed so the server sends the new motion to clients.
        entity.field_6037 = true;
    }

    // ----- Aiming -----

    private void aimAt(final class_3222 target) {
        // Aim at the upper body rather than the feet.
        final class_243 aimPoint = target.method_19538().method_1031(0, target.method_5751() * 0.85, 0);
        final double[] angles = lookAnglesTo(aimPoint);
        final double[] out = aim.step(entity.method_36454(), entity.method_36455(),
                angles[0], angles[1], TICK_SECONDS);
        applyRotation(out[0], out[1]);
    }

    /** Eat a golden apple at 8 health or less, unless a target is within 5 blocks. */
    private void tryHeal() {
        if (healCooldown > 0) {
            healCooldown -= TICK_SECONDS;
            return;
        }
        if (entity.method_6115()) return;
        if (entity.method_6032() > 8.0f) return;

        final class_3222 threat = committedTarget;
        // Eating takes time, so it is skipped when a target is within 5 blocks and could hit
        // during it.
        if (threat != null && entity.method_19538().method_1022(threat.method_19538()) < 5.0) {
            return;
        }
        if (Shop.count(this, class_1802.field_8463) < 1) return;
        if (!hands.selectGoldenApple()) return;

        entity.method_6019(class_1268.field_5808);
        healCooldown = 3.0;
        if (MatchLog.isRecording()) {
            MatchLog.get().event("HEAL", String.format("%s ate a golden apple at %.1f hp",
                    entity.method_5477().getString(), entity.method_6032()));
        }
    }

    /**
     * Drink strength when a fight is about to start, or speed before a long trip to the roam goal.
     */
    private void tryPotion() {
        if (potionCooldown > 0) {
            potionCooldown -= TICK_SECONDS;
            return;
        }
        if (entity.method_6115() || miner.isMining() || bow.isDrawing()) return;
        if (Shop.count(this, class_1802.field_8574) < 1) return;

        final boolean threatClose = committedTarget != null
                && entity.method_19538().method_1022(committedTarget.method_19538()) < 9.0
                && entity.method_6032() > 6.0f;
        final boolean longRun = committedTarget == null && roamGoal != null
                && !entity.method_24515().method_19771(roamGoal, 24.0);

        class_1291 want = null;
        if (threatClose) {
            want = class_1294.field_5910;
        } else if (longRun) {
            want = class_1294.field_5904;
        }
        if (want == null) return;
        // An effect already active is not refreshed, so potions are not wasted.
        if (entity.method_6059(want)) return;

        if (!hands.selectPotion(want)) return;
        entity.method_6019(class_1268.field_5808);
        potionCooldown = 6.0;
        if (MatchLog.isRecording()) {
            MatchLog.get().event("POTION", String.format("%s drank %s",
                    entity.method_5477().getString(),
                    want == class_1294.field_5910 ? "strength" : "speed"));
        }
    }

    /**
     * Try to place a block under ourselves while falling with nothing solid in the four blocks
     * below. Success chance scales with skill.
     */
    private void tryClutchSave() {
        if (entity.method_24828() || entity.method_7325()) return;
        final double fallSpeed = entity.method_18798().field_1351;
        // Vertical velocity at or above -0.25 means rising or falling slowly, where a save is not
        // needed.
        if (fallSpeed > -0.25) return;
        if (!placer.hasBlocks() || !placer.isReady()) return;

        final class_2338 below = entity.method_24515().method_10074();
        // Ground close below: the fall will land anyway.
        for (int depth = 0; depth < 4; depth++) {
            // Checks the four blocks below the feet block, starting with the one directly
            // underneath.
            if (!entity.method_37908().method_8320(below.method_10087(depth)).method_26215()) return;
        }
        // Example: skill 0.5 gives a 0.4 chance per eligible tick, skill 1.0 gives 0.65.
        if (!rng.chance(0.15 + 0.5 * skill.skill)) return;

        final class_243 centre = new class_243(below.method_10263() + 0.5, below.method_10264() + 0.5,
                below.method_10260() + 0.5);
        final double[] angles = lookAnglesTo(centre);
        // Pitch is capped at 90, the straight-down limit.
        applyRotation(angles[0], Math.min(90.0, angles[1]));
        if (placer.placeAt(below) && MatchLog.isRecording()) {
            MatchLog.get().event("CLUTCH", String.format(
                    "%s placed a block under itself while falling at %s",
                    entity.method_5477().getString(), below.method_23854()));
        }
    }

    /**
     * Whether {@code target} stands in the open: over air, or on a block with at least two open
     * horizontal sides.
     */
    private boolean isExposed(final class_3222 target) {
        final class_2338 feet = target.method_24515();
        // A target with air under their feet is exposed outright; otherwise the four horizontal
        // neighbours of the block they stand on are checked.
        if (!entity.method_37908().method_8320(feet.method_10074()).method_26215()) {
            int openSides = 0;
            for (final class_2350 side : class_2350.class_2353.field_11062) {
                if (entity.method_37908().method_8320(feet.method_10074().method_10093(side)).method_26215()) {
                    openSides++;
                }
            }
            return openSides >= 2;
        }
        return true;
    }

    // ----- Target acquisition -----

    /** Scores every visible enemy and returns the best one, or null. */
    private class_3222 chooseTarget() {
        class_3222 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (final Perception.Sighting sighting : perception.visible()) {
            final class_3222 p = sighting.target;
            if (!p.method_5805() || p.method_7325()) continue;
            final double distance = entity.method_19538().method_1022(p.method_19538());
            // Skip a player we ruled out as unreachable, unless they are within melee range or at our bed.
            if (p == unreachableTarget && unreachableIgnoreTimer > 0
                    && distance > MELEE_RANGE && !isNearOwnBed(p)) {
                continue;
            }
            // Base score is negative distance, so a nearer target wins when nothing else differs;
            // each bonus below is in the same block units.
            double score = -distance;
            // Prefer wounded targets.
            final double missingHealth = p.method_6063() - p.method_6032();
            // Missing health is weighted by skill: at skill 1.0, a target 10 health down gains 22,
            // worth 22 blocks of distance.
            score += missingHealth * (1.2 + 1.0 * skill.skill);
            // Prefer a target that is fighting one of our teammates.
            if (p.method_6052() != null && isTeammate(p.method_6052())) {
                score += 8.0;
            }
            // With a bow, prefer targets standing in the open.
            if (bow.hasBow() && distance > 6.0 && isExposed(p)) {
                score += 20.0 + 25.0 * skill.skill;
            }
            // With a bow, prefer targets without that armour slot filled and targets holding a bow.
            if (bow.hasBow() && distance > 6.0) {
                // Index 2 of the armour list is checked here; an empty stack in it adds the bonus.
                if (p.method_31548().field_7548.get(2).method_7960()) {
                    score += 3.0 + 7.0 * skill.skill;
                }
                if (p.method_6047().method_7909() == class_1802.field_8102) {
                    score += 4.0 + 10.0 * skill.skill;
                }
            }
            // A player near our own bed is attacking the objective.
            if (isNearOwnBed(p)) {
                // A player near our bed gets 25 and also bypasses the unreachable skip above.
                score += 25.0;
            }
            // Prefer human players over other bots.
            if (GameManager.get().isRunning() && GameManager.get().game() != null
                    && GameManager.get().game().isHuman(p.method_5477().getString())) {
                score += 8.4;
            }
            if (focusTarget != null && p.method_5477().getString().equals(focusTarget)) {
                // The focus bonus of 30 outweighs any single other bonus except a skilled bot's
                // exposed-target bonus.
                score += 30.0;
            }
            if (score > bestScore) {
                bestScore = score;
                best = p;
            }
        }
        return best;
    }

    private boolean isNearOwnBed(final class_3222 p) {
        if (teamName == null) return false;
        if (!GameManager.get().isRunning()) return false;
        for (final Team team : GameManager.get().game().arena.teams) {
            if (team.name.equals(teamName) && team.bedPos != null) {
                // Only the first team whose name matches is checked, within 8 blocks of its bed.
                return p.method_24515().method_19771(team.bedPos, 8.0);
            }
        }
        return false;
    }

    // Team membership is looked up by player name in GameManager.
    private boolean isTeammate(final class_1297 e) {
        if (teamName == null || !(e instanceof class_3222 p)) return false;
        final String otherTeam = GameManager.get().teamNameOf(p.method_5477().getString());
        return teamName.equals(otherTeam);
    }

    // ----- Behaviour -----

    // Hit with nothing to engage: turn toward whoever hit us.
    private void faceLastAttacker() {
        if (lastAttacker == null || !lastAttacker.method_5805()) return;
        final class_243 point = lastAttacker.method_19538().method_1031(0, lastAttacker.method_5751() * 0.85, 0);
        final double[] angles = lookAnglesTo(point);
        final double[] out = aim.step(entity.method_36454(), entity.method_36455(),
                angles[0], angles[1], TICK_SECONDS);
        applyRotation(out[0], out[1]);
    }

    // `allowMovement` is false while being knocked back; `standoff` means hold still and only aim.
    private void engage(final class_3222 target, final boolean allowMovement, final boolean standoff) {
        final double distance = entity.method_19538().method_1022(target.method_19538());
        // Shoot only when the bow wants to and the target is in view.
        if (bow.wantsToShoot(distance) && perception().isWithinFieldOfView(entity, target.method_19538())) {
            shootAt(target, allowMovement);
            return;
        }

        // While the bow is cooling down, keep at range and strafe instead of closing in, unless
        // the roam goal is near or health is low.
        final double keep = keepDistance();
        final boolean objectiveClose = roamGoal != null && entity.method_24515().method_19771(roamGoal, 16.0);
        // Keeps range only while the bow cools down, the target is between keepDistance and 69
        // blocks, the objective is more than 16 blocks away, and health is at least 6.
        if (bow.hasBow() && bow.cooldown() > 0.0 && distance > keep && distance <= BowController.MAX_RANGE && !objectiveClose
                && entity.method_6032() >= 6.0f) {
            if (allowMovement && !holdPosition) {
                movement.clear();
                movement.combatStrafe(target.method_19538(), Math.max(distance, keep), strafeDirection);
            }
            aimAt(target);
            return;
        }

        if (standoff) {
            if (allowMovement) {
                movement.releaseInputs();
            }
            aimAt(target);
            return;
        }

        if (bow.isDrawing()) {
            bow.cancel();
            selectSword();
        }
        aim.setSteady(false);

        final class_243 aimPoint = target.method_19538().method_1031(0, target.method_5751() * 0.85, 0);
        final double[] angles = lookAnglesTo(aimPoint);
        final double[] out = aim.step(entity.method_36454(), entity.method_36455(),
                angles[0], angles[1], TICK_SECONDS);
        applyRotation(out[0], out[1]);

        final double distanceToTarget = entity.method_19538().method_1022(target.method_19538());
        strafeFlipTimer -= TICK_SECONDS;
        if (strafeFlipTimer <= 0) {
            strafeDirection = -strafeDirection;
            strafeFlipTimer = rng.range(0.45, 1.6);
        }

        // Retreat is only considered outside 0.8 of reach (2.4 blocks); closer than that the bot
        // keeps fighting.
        final boolean retreating = situation != null && situation.shouldDisengage()
                && distanceToTarget > 0.8 * MELEE_RANGE;
        boolean footingOk = true;
        if (!allowMovement || holdPosition) {
            movement.releaseInputs();
        } else if (retreating && retreatTicks > 0 && roamGoal != null
                && distanceToTarget > 4.5 && target.method_6047().method_7909() != class_1802.field_8102) {
            // Run back to the roam goal, unless the target holds a bow.
            movement.setGoal(roamGoal);
            movement.tick(TICK_SECONDS, null);
            entity.method_5728(true);
        } else if (retreating) {
            movement.clear();
            footingOk = movement.combatStrafe(target.method_19538(), 12.0, strafeDirection);
        } else if (shouldKeepBowDistance(distanceToTarget)) {
            movement.clear();
            footingOk = movement.combatStrafe(target.method_19538(), keepDistance(), strafeDirection);
        } else if (distanceToTarget <= MELEE_RANGE) {
            // Strafe at a distance inside reach rather than walking onto the target's feet.
            footingOk = movement.combatStrafe(
                    target.method_19538(), PREFERRED_MELEE_DISTANCE, strafeDirection);
            // If strafing has no footing, fall back to pathing to the target's feet; that counts
            // as footing unless the path search has reported NO_PATH for 2 seconds.
            if (!footingOk) {
                movement.setGoal(target.method_24515());
                movement.tick(TICK_SECONDS, aimPoint);
                footingOk = movement.blockedReason() != MovementController.Blocked.NO_PATH
                        || movement.blockedSeconds() < 2.0;
            }
        } else {
            // Path to the target.
            movement.setGoal(target.method_24515());
            movement.tick(TICK_SECONDS, aimPoint);
            footingOk = movement.blockedReason() != MovementController.Blocked.NO_PATH
                    || movement.blockedSeconds() < 2.0;
        }
        // Lacking footing within reach does not count toward a stalemate; beyond reach, more than
        // 1 second of failing footing marks the target unreachable.
        if (!footingOk && distanceToTarget > MELEE_RANGE) {
            stalemateTimer += TICK_SECONDS;
            if (stalemateTimer > 1.0) {
                markUnreachable(target);
                return; // the next tick's targeting will pick again, or wander
            }
        } else if (footingOk) {
            stalemateTimer = 0.0;
        }

        // A new target gets a short, skill-dependent delay before the first swing.
        if (target != lastEngaged) {
            lastEngaged = target;
            // Example: skill 0.5 gives a mean delay of 0.26 s with 0.07 s spread, never below 0.1
            // s.
            engagementDelay = Math.max(0.1, rng.gaussian(0.34 - 0.16 * skill.skill, 0.07));
        }
        if (engagementDelay > 0.0) {
            engagementDelay -= TICK_SECONDS;
        }

        // The weapon is only selected within 7 blocks, so a bow drawn further out is not swapped
        // away.
        if (distanceToTarget <= 7.0) {
            hands.selectWeapon();
        }

        // Only swing when the crosshair is within tolerance of the target.
        final boolean onTarget = aim.isOnTarget(entity.method_36454(), entity.method_36455(),
                angles[0], angles[1], 14.0);
        if (distanceToTarget <= MELEE_RANGE
                && onTarget && attackCooldown <= 0 && engagementDelay <= 0 && attackIsCharged()) {
            swingAt(target);
        }
    }

    /**
     * Outside legacy combat, wait until the attack cooldown has recovered to a skill-dependent
     * threshold before swinging.
     */
    private boolean attackIsCharged() {
        if (CombatSettings.isLegacy()) return true;
        // Example: skill 0 swings at 55% charge, skill 1.0 at 98%.
        final double required = 0.55 + 0.43 * skill.skill;
        return entity.method_7261(0.5f) >= required;
    }

    /** Distance an archer tries to keep from its target. */
    private double keepDistance() {
        // Ranges from 7.5 blocks at skill 0 to 12.5 at skill 1.0.
        return 7.5 + 5.0 * skill.skill;
    }

    /** Whether a bow-carrying bot should back off to {@link #keepDistance()} instead of closing in. */
    private boolean shouldKeepBowDistance(final double distanceToTarget) {
        if (!bow.hasBow()) return false;
        if (distanceToTarget > keepDistance()) return false;
        if (entity.method_6032() < 6.0f) return false; // standoff is not worth dying over
        return true;
    }

    private void shootAt(final class_3222 target, final boolean allowMovement) {
        final class_243 aimPoint = bow.aimPoint(target);
        final double[] angles = lookAnglesTo(aimPoint);
        final double[] out = aim.step(entity.method_36454(), entity.method_36455(),
                angles[0], angles[1], TICK_SECONDS);
        applyRotation(out[0], out[1]);

        if (allowMovement) {
            movement.releaseInputs(); // stand still while drawing
        }
        final double distance = entity.method_19538().method_1022(target.method_19538());
        aim.setSteady(true);
        final boolean onTarget = aim.isOnTarget(entity.method_36454(), entity.method_36455(),
                angles[0], angles[1], bow.releaseTolerance(distance));
        if (bow.tickDraw(onTarget, distance)) {
            // Loosed: return to normal aiming speed.
            aim.setSteady(false);
            if (MatchLog.isRecording()) {
                MatchLog.get().event("BOW", String.format(
                        "%s loosed at %s from %.1f blocks (draw=%d power=%.2f exposed=%s vel=%.2f)",
                        entity.method_5477().getString(), target.method_5477().getString(),
                        distance, bow.lastDrawTicks(), BowController.power(bow.lastDrawTicks()),
                        isExposed(target),
                        target.method_18798().method_37267()));
            }
        }
    }

    private void selectSword() {
        hands.selectWeapon();
    }

    /** Attack the target, log the result, and schedule the next swing. */
    private void swingAt(final class_3222 target) {
        if (MatchLog.isRecording()) {
            MatchLog.get().event("SWING", String.format(
                    "%s swings at %s from %.2f blocks (reachLimit=%.1f)",
                    entity.method_5477().getString(), target.method_5477().getString(),
                    entity.method_19538().method_1022(target.method_19538()), MELEE_RANGE));
        }
        final class_243 before = target.method_18798();
        final float hpBefore = target.method_6032();
        final int hurtTimeBefore = target.field_6008;
        entity.method_7324(target);
        entity.method_6104(class_1268.field_5808);
        if (MatchLog.isRecording()) {
            final class_243 after = target.method_18798();
            MatchLog.get().event("POSTHIT", String.format(
                    "%s hit %s: vel %.4f -> %.4f (dv=%.4f) hp %.1f -> %.1f invuln %d -> %d charge=%.2f",
                    entity.method_5477().getString(), target.method_5477().getString(),
                    before.method_37267(), after.method_37267(), after.method_1020(before).method_37267(),
                    hpBefore, target.method_6032(), hurtTimeBefore, target.field_6008,
                    entity.method_7261(0.5f)));
        }
        // Resets the attack charge after the swing so the charge check paces the next one.
        entity.method_7350();

        if (CombatSettings.isLegacy()) {
            // Clicks per second are sampled per swing and floored at 1, so the cooldown is at most
            // 1 second; example: 8 cps gives 0.125 s.
            final double cps = Math.max(1.0, rng.gaussian(skill.clicksPerSecond, skill.clicksPerSecond * skill.clickJitter));
            attackCooldown = 1.0 / cps;
        } else {
            // Short random delay; the charge check does most of the pacing.
            final double jitter = rng.gaussian(0.06, 0.04 * (1.5 - skill.skill));
            attackCooldown = Math.max(0.0, jitter);
        }
    }

    // Walk toward the loot goal or roam goal, glancing around now and then; with no goal, stand
    // and look around.
    private void roam() {
        if (holdPosition) {
            movement.releaseInputs();
            scanSurroundings();
            return;
        }
        // A loot detour takes precedence over the roam goal while it lasts.
        final class_2338 destination = lootGoal != null ? lootGoal : roamGoal;
        if (destination != null) {
            movement.setGoal(destination);
            glanceTimer -= TICK_SECONDS;
            if (glanceTimer <= 0) {
                // A glance only starts when not already glancing, with a 0.35 chance; it lasts 0.4
                // to 1.1 s, and a plain stretch lasts 1.5 to 4 s.
                glancing = !glancing && rng.chance(0.35);
                glanceTimer = glancing ? rng.range(0.4, 1.1) : rng.range(1.5, 4.0);
                if (glancing) {
                    glanceYaw = AimController.wrapDegrees(
                            entity.method_36454() + rng.range(50.0, 130.0) * (rng.chance(0.5) ? 1 : -1));
                }
            }
            if (glancing) {
                final double[] out = aim.step(entity.method_36454(), entity.method_36455(),
                        glanceYaw, rng.gaussian(0.0, 6.0), TICK_SECONDS);
                applyRotation(out[0], out[1]);
                // Movement is given a look point one block along the glance yaw so walking
                // continues while the head is turned.
                movement.tick(TICK_SECONDS, entity.method_19538().method_1031(
                        -Math.sin(Math.toRadians(glanceYaw)), 0,
                        Math.cos(Math.toRadians(glanceYaw))));
            } else {
                movement.tick(TICK_SECONDS, null);
            }
            return;
        }
        movement.stopMoving();
        scanSurroundings();
    }

    /**
     * Look around the way a player does: pick a direction, ease over to it, dwell, pick again.
     */
    private void scanSurroundings() {
        scanTimer -= TICK_SECONDS;
        if (scanTimer <= 0) {
            // A quarter of scans turn 110 to 180 degrees either way; the rest are small gaussian
            // turns around the current yaw.
            double delta = rng.chance(0.25)
                    ? rng.range(110.0, 180.0) * (rng.chance(0.5) ? 1.0 : -1.0)
                    : rng.gaussian(0.0, 70.0);
            scanYaw = AimController.wrapDegrees(entity.method_36454() + delta);
            scanTimer = rng.range(0.8, 2.6);
        }
        final double[] out = aim.step(entity.method_36454(), entity.method_36455(),
                scanYaw, 0.0, TICK_SECONDS);
        applyRotation(out[0], out[1]);
    }

    // ----- Geometry -----

    /** @return {yawDegrees, pitchDegrees} that point the camera at {@code point}. */
    private double[] lookAnglesTo(final class_243 point) {
        final class_243 eye = entity.method_33571();
        final double dx = point.field_1352 - eye.field_1352;
        final double dy = point.field_1351 - eye.field_1351;
        final double dz = point.field_1350 - eye.field_1350;
        final double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Minecraft yaw is 0 facing +Z and grows clockwise, so atan2 from +X is shifted by 90
        // degrees; a point due south (dz > 0, dx = 0) gives 90 - 90 = 0.
        final double yaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
        // Pitch is positive looking down, so a point above the eye (dy > 0) gives a negative
        // pitch; a point level with the eye gives 0.
        final double pitch = -Math.toDegrees(Math.atan2(dy, horizontal));
        return new double[]{AimController.wrapDegrees(yaw), pitch};
    }

    private void applyRotation(final double yaw, final double pitch) {
        entity.method_36456((float) yaw);
        entity.method_36457((float) pitch);
        // The body yaw field is also set so the body does not lag behind the head.
        entity.method_5847((float) yaw); // body follows the head
        entity.field_6283 = (float) yaw;
    }

    private boolean isTeammate(final class_3222 other) {
        if (teamName == null) return false;
        final String otherTeam = GameManager.get().teamNameOf(other.method_5477().getString());
        return teamName.equals(otherTeam);
    }

    // ----- External hooks -----

    /** Forget all combat state. */
    public void resetCombatState() {
        committedTarget = null;
        lastEngaged = null;
        engagementDelay = 0.0;
        lastAttacker = null;
        retaliateTimer = 0.0;
        knockbackTimer = 0.0;
        attackCooldown = 0.0;
        miner.cancel();
        bow.cancel();
        // Start health tracking fresh so the next tick does not register a stale hit.
        lastHealth = entity.method_6032();
        targetQueue.clear();
    }

    public void setObjectiveLock(final boolean lock) {
        this.objectiveLock = lock;
    }

    public boolean hasObjectiveLock() {
        return objectiveLock;
    }

    public void setHoldPosition(final boolean hold) {
        this.holdPosition = hold;
    }

    public boolean isHoldingPosition() {
        return holdPosition;
    }

    public void setTeamName(final String teamName) {
        this.teamName = teamName;
    }

    public String teamName() {
        return teamName;
    }

    public void setRoamGoal(final class_2338 roamGoal) {
        this.roamGoal = roamGoal;
        movement.setDirectRoute(false);
    }

    /** Like {@link #setRoamGoal}, but asks the movement controller for a direct route. */
    public void setRoamGoalDirect(final class_2338 roamGoal) {
        setRoamGoal(roamGoal);
        movement.setDirectRoute(true);
    }

    public class_2338 roamGoal() {
        return roamGoal;
    }

    public boolean isBeingKnockedBack() {
        return knockbackTimer > 0;
    }

    public MovementController movement() {
        return movement;
    }

    public BlockPlacer placer() {
        return placer;
    }

    public BlockMiner miner() {
        return miner;
    }

    public BowController bow() {
        return bow;
    }

    public TacticalBuilder tactics() {
        return tactics;
    }

    public HandManager hands() {
        return hands;
    }

    public void setSituation(final Situation situation) {
        this.situation = situation;
    }

    public Situation situation() {
        return situation;
    }

    /** Per-bot randomness. */
    public HumanRandom rng() {
        return rng;
    }

    public BotMemory memory() {
        return memory;
    }

    /** Null until one is assigned. */
    public Campaign campaign() {
        return campaign;
    }

    /** Starts a new campaign and clears per-match memory. */
    public void assignCampaign(final Campaign.Type type) {
        this.campaign = new Campaign(type);
        memory.clearOnMatchStart();
    }

    /**
     * Works on a block the way a player mines one: aim at it, then hold. Returns the miner's
     * result for this tick.
     */
    public boolean mineBlock(final class_2338 pos) {
        final class_243 centre = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        final double[] angles = lookAnglesTo(centre);
        final double[] out = aim.step(entity.method_36454(), entity.method_36455(),
                angles[0], angles[1], TICK_SECONDS);
        applyRotation(out[0], out[1]);
        return miner.mine(pos, TICK_SECONDS);
    }

    public void stopMining() {
        miner.cancel();
    }

    public Perception perception() {
        return perception;
    }

    /** The target the bot has committed to this tick, or null. */
    public class_3222 currentTarget() {
        return committedTarget;
    }

    /** Who hit us recently, while the retaliation window is still open; otherwise null. */
    public class_3222 recentAttacker() {
        return retaliateTimer > 0 && lastAttacker != null ? lastAttacker : null;
    }
}
