/*
 * Checks an arena's layout against the live world before play and collects findings as Issue
 * records rather than throwing. A caller builds one per level and arena, calls run with the
 * expected team count, then reads playable, issues or report; run only appends, so a second call
 * duplicates every finding. run checks the team count and the generator lists, then walks each
 * team: bed halves and height, required spots through checkStandable, a straight-line ground
 * probe, a flood fill from the spawn via walkable, resolve and reachable, and generator ownership
 * by nearest bed. It ends with a bed-distance symmetry check, and every standing test reduces to
 * standable, passable and hasFloor against the level.
 */
package com.callanix.map;

import com.callanix.bot.motor.Navigator;
import com.callanix.game.Arena;
import com.callanix.game.Team;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1263;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Judges a freshly loaded map before a match starts on it. A schematic is a block dump - it has no idea
 * whether a bot can actually walk it. This reports problems such as a gold generator standing in the void,
 * a spawn with no walkable route to its base, or beds that nobody can reach on foot.
 *
 * A FATAL line means the map is not playable.
 */
public final class MapValidator {

    /**
     * FATAL makes playable return false; WARN and INFO only appear in the report.
     */
    public enum Severity { FATAL, WARN, INFO }

    public record Issue(Severity severity, String text) {
        @Override public String toString() { return severity + " " + text; }
    }

    private final class_3218 level;
    private final Arena arena;

    /**
     * Filled in the order run finds problems; issues returns this same list rather than a copy, so
     * callers see later additions and can modify it.
     */
    private final List<Issue> issues = new ArrayList<>();

    public MapValidator(class_3218 level, Arena arena) {
        this.level = level;
        this.arena = arena;
    }

    public List<Issue> issues() { return issues; }

    /** Safe to start a match on this map. */
    public boolean playable() {
        // A single FATAL anywhere is enough; an empty list, as before run, counts as playable.
        for (Issue i : issues) if (i.severity() == Severity.FATAL) return false;
        return true;
    }

    private void fatal(String text) { issues.add(new Issue(Severity.FATAL, text)); }
    private void warn(String text)  { issues.add(new Issue(Severity.WARN, text)); }
    private void info(String text)  { issues.add(new Issue(Severity.INFO, text)); }

    /**
     * Returns this so run can be chained with playable or report.
     */
    public MapValidator run(int expectedTeams) {
        class_2338 centre = arena.centre;
        int voidLevel = arena.voidLevel();
        info(String.format("map=%s scale=%.2f centre=%s voidLevel=%d clearExtent=%d",
                Arena.mapFile == null ? "generated" : Arena.mapFile, Arena.scale,
                centre.method_23854(), voidLevel, Arena.clearExtent()));

        if (arena.teams.size() != expectedTeams) {
            fatal("expected " + expectedTeams + " teams, map produced " + arena.teams.size());
        }

        // ---- gold generators -------------------------------------------------------------------
        if (arena.diamondGenerators.isEmpty()) {
            fatal("no gold generators at all");
        } else {
            // The centre radius scales with the arena, with a floor of twelve blocks.
            double coreRadius = Math.max(12, 12 * Arena.scale);
            // coreRadius example: scale 0.5 gives max(12, 6) = 12 and scale 2 gives 24.
            int outsideCore = 0;
            for (class_2338 g : arena.diamondGenerators) {
                double d = horizontal(g, centre);
                if (d > coreRadius) outsideCore++;
                if (!standable(g)) warn("gold generator at " + g.method_23854() + " is not standable");
            }
            info("gold generators: " + arena.diamondGenerators.size() + " (centre radius "
                    + String.format("%.0f", coreRadius) + "), " + outsideCore + " outside it");
            // Only fatal when no generator lies inside the radius; one central generator among
            // many outer ones passes, and unstandable generators are only warnings.
            if (outsideCore == arena.diamondGenerators.size()) {
                fatal("every gold generator lies outside the centre radius");
            }
        }
        for (class_2338 s : arena.sideGenerators) {
            if (!standable(s)) warn("side iron generator at " + s.method_23854() + " is not standable");
        }
        info("side iron generators: " + arena.sideGenerators.size());

        // ---- per team --------------------------------------------------------------------------
        Set<class_2338> generatorsSeen = new HashSet<>();
        List<Double> bedDistances = new ArrayList<>();
        for (Team team : arena.teams) {
            String t = team.name;

            // continue skips every later check for this team, including reachability and generator
            // ownership, and keeps it out of bedDistances and out of the nearest-bed search for
            // other teams' generators.
            if (team.bedPos == null) { fatal(t + ": no bed position"); continue; }

            // Both halves of the bed must be present.
            class_2680 foot = level.method_8320(team.bedPos);
            // The head half is taken as the neighbour of bedPos in bedFacing, so a wrong facing
            // reports missing blocks even when a bed stands in another direction.
            class_2680 head = level.method_8320(team.bedPos.method_10093(team.bedFacing));
            if (!(foot.method_26204() instanceof class_2244) || !(head.method_26204() instanceof class_2244)) {
                fatal(String.format("%s: bed blocks missing at %s / %s (facing %s)",
                        t, team.bedPos.method_23854(),
                        team.bedPos.method_10093(team.bedFacing).method_23854(), team.bedFacing));
            }
            // Example with voidLevel 0: a bed at y=3 is fatal and one at y=4 passes.
            if (team.bedPos.method_10264() <= voidLevel + 3) {
                fatal(String.format("%s: bed at y=%d is within 3 of the void level %d",
                        t, team.bedPos.method_10264(), voidLevel));
            }
            bedDistances.add(horizontal(team.bedPos, centre));

            // The flag makes a missing spawn or bronze generator fatal, but a missing iron
            // generator or shop only a warning.
            checkStandable(t + " spawn", team.spawnPos, true);
            checkStandable(t + " bronze generator", team.generatorPos, true);
            checkStandable(t + " iron generator", team.ironGeneratorPos, false);
            checkStandable(t + " shop", team.shopPos, false);
            // A null chestPos passes silently; only a given position without a class_1263 block
            // entity warns.
            if (team.chestPos != null && !(level.method_8321(team.chestPos) instanceof class_1263)) {
                warn(t + ": no chest container at " + team.chestPos.method_23854());
            }

            // ---- can the bots get anywhere? ------------------------------------------------
            if (team.spawnPos != null) {

                if (team.spawnPos.method_10264() <= voidLevel + 3) {
                    fatal(String.format("%s: spawn at y=%d is within 3 of the void level %d",
                            t, team.spawnPos.method_10264(), voidLevel));
                }

                // How far a bot can run from spawn in a straight line toward the centre before the floor
                // runs out.
                int ground = groundTowardCentre(team.spawnPos, centre, 12);
                // The probe looks at most 12 columns ahead, so ground runs from 0 to 12; e.g. a
                // gap at the fifth column yields 4 and warns.
                if (ground < 5) {
                    warn(String.format("%s: only %d blocks of ground from the spawn toward the centre - a sprint jump from spawn lands in the void",
                            t, ground));
                }

                // Missing positions print as -1; spawn->bed and bed->centre need no guard because
                // bedPos is non-null here and spawnPos was checked above.
                info(String.format("%s: spawn->centre ground %d blocks, spawn->bed %.1f, bronze->bed %.1f, iron->bed %.1f, shop->bronze %.1f, chest->bronze %.1f, bed->centre %.1f",
                        t,
                        ground,
                        horizontal(team.spawnPos, team.bedPos),
                        team.generatorPos == null ? -1 : horizontal(team.generatorPos, team.bedPos),
                        team.ironGeneratorPos == null ? -1 : horizontal(team.ironGeneratorPos, team.bedPos),
                        team.shopPos == null || team.generatorPos == null ? -1 : horizontal(team.shopPos, team.generatorPos),
                        team.chestPos == null || team.generatorPos == null ? -1 : horizontal(team.chestPos, team.generatorPos),
                        horizontal(team.bedPos, centre)));

                // The fill stops growing at about 6000 seen spots, so on a large map a far target
                // can be reported unreachable because of the cap; reach.size() in the warning
                // shows whether the cap was hit.
                Set<class_2338> reach = walkable(team.spawnPos, 6000);
                // Each target sits in a one-element array so the list can hold nulls; null targets
                // are skipped, and the bed is tested through a spot beside it rather than the bed
                // block itself.
                for (class_2338[] target : new class_2338[][] {
                        { team.generatorPos },
                        { team.ironGeneratorPos },
                        { team.shopPos },
                        { team.chestPos },
                        { standingSpotBeside(team.bedPos) } }) {
                    class_2338 p = target[0];
                    if (p == null) continue;
                    if (!reachable(reach, p)) {
                        warn(String.format("%s: %s is not reachable on foot from the spawn (within %d walkable blocks)",
                                t, p.method_23854(), reach.size()));
                    }
                }
                info(String.format("%s: %d walkable blocks reachable from spawn without bridging", t, reach.size()));
            }

            // ---- whose generator is this -----------------------------------------------------
            for (class_2338 g : new class_2338[] { team.generatorPos, team.ironGeneratorPos }) {
                if (g == null) continue;
                // The set spans every team processed so far, so the second team listing a position
                // is the one reported; the same position used for both of one team's generators is
                // also caught here.
                if (!generatorsSeen.add(g)) {
                    fatal(t + ": generator " + g.method_23854() + " is shared with another team");
                }
                // A team's generator must be nearer to its own bed than to any other team's bed.
                Team nearest = null;
                // Strict less-than keeps the first team in arena.teams order on ties, so a
                // generator exactly halfway between its own bed and an earlier team's bed is
                // attributed to that earlier team and reported.
                double best = Double.MAX_VALUE;
                for (Team other : arena.teams) {
                    if (other.bedPos == null) continue;
                    double d = horizontal(g, other.bedPos);
                    if (d < best) { best = d; nearest = other; }
                }
                if (nearest != null && nearest != team) {
                    fatal(String.format("%s: generator %s is nearer to %s's bed",
                            t, g.method_23854(), nearest.name));
                }
            }
        }

        // Beds should sit about the same distance from the centre (within 15%).
        if (bedDistances.size() >= 2) {
            double min = bedDistances.stream().mapToDouble(d -> d).min().orElse(0);
            double max = bedDistances.stream().mapToDouble(d -> d).max().orElse(0);
            // Example: distances 40 and 46.5 give a limit of 46, so this warns; 40 and 45 do not.
            // Only teams that have a bed contribute.
            if (max > min * 1.15) {
                warn(String.format("bed distances from centre are asymmetric: %.1f .. %.1f", min, max));
            }
        }

        return this;
    }

    /**
     * Because standable already requires a floor, the non-null branch reports only when hasFloor
     * fails; blocked headroom or a spot at void level passes here silently.
     */
    private void checkStandable(String what, class_2338 pos, boolean fatalIfMissing) {
        if (pos == null) {
            if (fatalIfMissing) fatal(what + ": missing"); else warn(what + ": missing");
            return;
        }
        if (!standable(pos) && !hasFloor(pos)) {
            (fatalIfMissing ? (Runnable) () -> fatal(what + " at " + pos.method_23854() + " has no floor")
                            : (Runnable) () -> warn(what + " at " + pos.method_23854() + " has no floor")).run();
        }
    }

    /**
     * Planar distance that ignores height; offsets of 3 and 4 give 5.0.
     */
    private static double horizontal(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263(), dz = a.method_10260() - b.method_10260();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private boolean passable(class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        // Air, or a state whose shape at this position is empty, counts as room for a body.
        return state.method_26215() || state.method_26220(level, pos).method_1110();
    }

    private boolean hasFloor(class_2338 pos) {
        // Delegates to Navigator.isFloor for the block under pos, so the validator shares
        // Navigator's notion of floor.
        return Navigator.isFloor(level, pos.method_10074());
    }

    private boolean standable(class_2338 pos) {
        // Needs floor below, two passable blocks for feet and head, and a height strictly above
        // the void level.
        return hasFloor(pos) && passable(pos) && passable(pos.method_10084())
                && pos.method_10264() > arena.voidLevel();
    }

    /**
     * Blocks of ground in a straight line from {@code from} toward the centre. A column counts if there is
     * floor anywhere from one block above to two blocks below the starting height.
     */
    private int groundTowardCentre(class_2338 from, class_2338 centre, int max) {
        // The direction is normalised and each step rounds to the nearest column, so on a diagonal
        // two steps can land on the same column; len is floored at 0.001, so a spawn on the centre
        // column gets a zero direction and re-tests its own column instead of dividing by zero.
        // Example: from x=0,z=0 toward a centre at x=10,z=0 the steps test x=1..12.
        double dx = centre.method_10263() - from.method_10263(), dz = centre.method_10260() - from.method_10260();
        double len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        dx /= len;
        dz /= len;
        int count = 0;
        for (int i = 1; i <= max; i++) {
            int x = from.method_10263() + (int) Math.round(dx * i);
            int z = from.method_10260() + (int) Math.round(dz * i);
            boolean any = false;
            for (int dy = 1; dy >= -2; dy--) {
                if (hasFloor(new class_2338(x, from.method_10264() + dy, z))) { any = true; break; }
            }
            // Counting stops at the first gap, so ground beyond a hole is never counted.
            if (!any) return count;
            count++;
        }
        return count;
    }

    /** Flood-fill over reachable standing spots, stepping up one block or down at most three blocks. */
    private Set<class_2338> walkable(class_2338 start, int limit) {
        Set<class_2338> seen = new HashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        // resolve snaps the start to a nearby standing spot; if it finds none, the empty set makes
        // every target in run unreachable.
        class_2338 s = resolve(start);
        if (s == null) return seen;
        queue.add(s);
        seen.add(s);
        // The limit is checked against seen, not the queue, and one expansion can add several
        // spots, so the result can slightly exceed limit.
        while (!queue.isEmpty() && seen.size() < limit) {
            class_2338 cur = queue.poll();
            for (class_2350 dir : class_2350.class_2353.field_11062) {
                class_2338 side = cur.method_10093(dir);
                class_2338 next = null;
                // For each direction three moves are tried in order: a level step, a one-block
                // climb, then a fall of up to three blocks.
                if (standable(side)) {
                    next = side;
                } else if (standable(side.method_10084()) && passable(cur.method_10084().method_10084())) {
                    // The climb also requires the space two above the current spot to be passable,
                    // giving headroom for the jump.
                    next = side.method_10084();
                } else {
                    for (int drop = 1; drop <= 3; drop++) {
                        class_2338 down = side.method_10087(drop);
                        if (standable(down)) { next = down; break; }
                        // A non-passable block ends the fall search, so a drop is only found
                        // through open space.
                        if (!passable(down)) break;
                    }
                }
                // seen.add both deduplicates and marks a spot before it is queued, so each spot is
                // expanded at most once.
                if (next != null && seen.add(next)) queue.add(next);
            }
        }
        return seen;
    }

    private class_2338 resolve(class_2338 pos) {
        // Offsets 0 to 3 upward win over downward ones, so a marker set inside a floor block snaps
        // up rather than down.
        for (int dy = 0; dy <= 3; dy++) if (standable(pos.method_10086(dy))) return pos.method_10086(dy);
        for (int dy = 1; dy <= 3; dy++) if (standable(pos.method_10087(dy))) return pos.method_10087(dy);
        return null;
    }

    /**
     * Scans a 3x3x5 box of 45 positions around target, so a generator or shop block that cannot
     * itself be stood on is still reached from an adjacent spot.
     */
    private boolean reachable(Set<class_2338> reach, class_2338 target) {
        // A target counts as reached if a walkable spot lies within one block horizontally and two
        // blocks vertically of it.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dy = -2; dy <= 2; dy++)
                    if (reach.contains(target.method_10069(dx, dy, dz))) return true;
        return false;
    }

    /**
     * Returns the first neighbour in class_2350.class_2353.field_11062 order that is passable and
     * has floor; if none qualifies it falls back to the spot above the bed.
     */
    private class_2338 standingSpotBeside(class_2338 bed) {
        if (bed == null) return null;
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 c = bed.method_10093(dir);
            if (passable(c) && hasFloor(c)) return c;
        }
        return bed.method_10084();
    }

    /**
     * One string per issue in the order found, each formatted by Issue.toString as severity then
     * text.
     */
    public List<String> report() {
        List<String> out = new ArrayList<>();
        for (Issue i : issues) out.add(i.toString());
        return out;
    }
}
