package com.callanix.bot.motor;

import com.callanix.bot.Bot;
import com.callanix.game.Arena;
import com.callanix.game.GameManager;
import com.callanix.game.Team;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/** Opportunistic in-combat construction: cover/tunnel when shot from range, extend the floor, find enemy bridges. */
public final class TacticalBuilder {
    private final Bot bot;
    private double coverUrgency;
    private class_243 threatFrom;

    public TacticalBuilder(Bot bot) { this.bot = bot; }

    /**
     * Urgency counts down in the same units as dt from 2.5 set on a ranged hit.
     */
    public void tick(double dt) { if (coverUrgency > 0) coverUrgency -= dt; }

    /** A ranged hit came from {@code shooterPos} — flag an urgency to build cover toward it. */
    public void noteRangedHit(class_243 shooterPos) { threatFrom = shooterPos; coverUrgency = 2.5; }

    /** True when there is an active threat worth building cover against. */
    public boolean wantsCover() { return coverUrgency > 0 && threatFrom != null; }

    /**
     * Place one cover block on the side facing the threat: head height first, then feet height,
     * then one above head height. Returns true if a block went in.
     */
    public boolean placeCover() {
        if (!wantsCover() || !bot.placer().hasBlocks() || !bot.placer().isReady()) return false;
        class_3222 self = bot.entity;
        // Only block a line that is actually open; otherwise the threat is already covered.
        if (!hasOpenLineFrom(threatFrom)) {
            coverUrgency = 0;
            return false;
        }
        class_243 toward = threatFrom.method_1020(self.method_19538());
        double len = Math.sqrt(toward.field_1352 * toward.field_1352 + toward.field_1350 * toward.field_1350);
        if (len < 1e-4) return false;
        // Only the horizontal component is used, so a shooter straight above or below yields no
        // facing.
        class_2350 facing = class_2350.method_10142(toward.field_1352 / len, 0, toward.field_1350 / len);
        class_2338 feet = self.method_24515();
        class_2338[] candidates = {
                feet.method_10093(facing).method_10084(),   // head height toward the threat
                feet.method_10093(facing),                  // feet height toward the threat
                feet.method_10093(facing).method_10086(2),  // one above head height
        };
        for (class_2338 c : candidates) {
            if (self.method_37908().method_8320(c).method_26215() && bot.placer().canPlaceAt(c)) {
                if (bot.placer().placeAt(c)) {
                    // Once the line is blocked, the urgency ends.
                    if (!hasOpenLineFrom(threatFrom)) coverUrgency = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /** An unobstructed straight line from {@code shooter} to our chest — i.e. the shooter can see us. */
    private boolean hasOpenLineFrom(class_243 shooter) {
        if (shooter == null) return false;
        class_3222 self = bot.entity;
        // The chest point is 0.6 of the body height above the feet.
        class_243 chest = self.method_19538().method_1031(0, self.method_17682() * 0.6, 0);
        class_3965 hit = self.method_37908().method_17742(new class_3959(
                shooter, chest, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, self));
        // A miss means the ray from shooter to chest hit no block, so the line is open.
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * One tunnel cell on the side facing the threat (head and feet height), or an overhead block.
     */
    public boolean placeTunnelSegment() {
        if (!wantsCover() || !bot.placer().hasBlocks() || !bot.placer().isReady()) return false;
        class_3222 self = bot.entity;
        class_3218 level = self.method_51469();
        class_2338 feet = self.method_24515();
        // The tunnel is built only while standing on a non-air block.
        if (level.method_8320(feet.method_10074()).method_26215()) return false; // need a floor
        class_243 toward = threatFrom.method_1020(self.method_19538());
        double len = Math.sqrt(toward.field_1352 * toward.field_1352 + toward.field_1350 * toward.field_1350);
        if (len < 1e-4) return false;
        class_2350 side = class_2350.method_10142(toward.field_1352 / len, 0, toward.field_1350 / len);
        class_2338[] candidates = {
                feet.method_10093(side).method_10084(),    // head height...
                feet.method_10093(side),                   // ...then feet height toward the threat
                feet.method_10086(2),                      // overhead slot
        };
        for (class_2338 c : candidates) {
            if (level.method_8320(c).method_26215() && bot.placer().canPlaceAt(c)) {
                if (bot.placer().placeAt(c)) return true;
            }
        }
        return false;
    }

    /**
     * With a floor block under our feet, extend it by one block into the first empty horizontal
     * neighbour cell at floor level.
     */
    public boolean placeRail() {
        if (!bot.placer().hasBlocks() || !bot.placer().isReady()) return false;
        class_3222 self = bot.entity;
        class_2338 under = self.method_24515().method_10074();
        class_3218 level = self.method_51469();
        // A floor under the feet is needed for the new block to attach beside.
        if (level.method_8320(under).method_26215()) return false; // need a floor to build out from
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 next = under.method_10093(d);
            if (level.method_8320(next).method_26215() && bot.placer().canPlaceAt(next)) {
                // Only the first empty cardinal cell is tried; a failed placement returns false
                // without trying the others.
                return bot.placer().placeAt(next);
            }
        }
        return false;
    }

    /** True when any member of {@code self}'s team is a human. */
    private boolean teamHasHumanMember(GameManager gm, Bot self) {
        for (Team t : gm.game().arena.teams) {
            if (!t.name.equals(self.teamName())) continue;
            for (String memberId : t.members()) {
                if (gm.game().isHuman(memberId)) return true;
            }
        }
        return false;
    }

    /**
     * True when another player of our own team stands within 2.5 blocks of {@code at}.
     */
    private boolean isFriendlyOccupied(class_2338 at) {
        for (class_3222 other : bot.entity.method_51469().method_18456()) {
            if (other == bot.entity) continue;
            String otherTeam = GameManager.get().teamNameOf(other.method_5477().getString());
            if (otherTeam == null || !otherTeam.equals(bot.teamName())) continue;
            // A teammate within 2.5 blocks of the cell blocks its removal.
            if (other.method_24515().method_19771(at, 2.5)) return true;
        }
        return false;
    }

    /**
     * A nearby enemy bridge cell to dismantle, or {@code null}. Only breakable player-built blocks
     * hanging over air, outside the island footprint, not built by our team and reachable by the
     * miner count. Returns the nearest such cell.
     */
    public class_2338 findEnemyBridge(class_2338 islandCentre, int islandHalf) {
        class_3218 level = bot.entity.method_51469();
        class_2338 self = bot.entity.method_24515();
        GameManager gm = GameManager.get();
        if (!gm.isRunning()) return null;
        Arena arena = gm.game().arena;
        class_2338 best = null;
        double bestDistSq = Double.MAX_VALUE;
        // The scan covers a 25 by 25 area over three heights, about 1,875 cells.
        for (int dx = (int) -SABOTAGE_SCAN; dx <= SABOTAGE_SCAN; dx++) {
            for (int dz = (int) -SABOTAGE_SCAN; dz <= SABOTAGE_SCAN; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    class_2338 at = self.method_10069(dx, dy, dz);
                    if (!arena.isPlayerBuilt(level, at)) continue;
                    // A negative hardness marks a block that cannot be broken.
                    if (level.method_8320(at).method_26214(level, at) < 0) continue; // unbreakable
                    // The cell above must be air.
                    if (!level.method_8320(at.method_10084()).method_26215()) continue;
                    // Nothing directly below — a bridge hangs over the void.
                    if (!level.method_8320(at.method_10074()).method_26215()) continue;
                    // Skip cells inside the island's footprint.
                    double fromCentre = Math.sqrt(at.method_10262(islandCentre));
                    // The island check is a sphere of radius islandHalf around the centre.
                    if (fromCentre < islandHalf) continue;
                    // Skip our own team's bridges.
                    String builder = gm.game().builderOf(at);
                    if (builder != null && builder.equals(bot.teamName())) continue;
                    // Builder unknown: leave it alone when our team has a human, it may be theirs.
                    if (builder == null && teamHasHumanMember(gm, bot)) continue;
                    // Only cells the miner can reach.
                    if (!bot.miner().canReach(at)) continue;
                    // Skip cells a teammate stands near.
                    if (isFriendlyOccupied(at)) continue;
                    // Among candidates the nearest by squared distance wins; a tie keeps the one
                    // found first.
                    double d = at.method_10262(self);
                    if (d < bestDistSq) { bestDistSq = d; best = at; }
                }
            }
        }
        return best;
    }

    /** Horizontal radius (blocks) scanned for an enemy bridge to sabotage. */
    private static final double SABOTAGE_SCAN = 12;

}
