package com.callanix.map;

import com.callanix.CallaNix;
import com.callanix.game.Arena;
import com.callanix.game.Team;
import com.callanix.shop.ShopTrader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1767;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_3218;

/**
 * Builds an arena out of a schematic. The schematic is pasted so that its beds
 * sit around the arena centre, and each team's spawn, generators, shop and chest
 * are taken from marker blocks near its bed, or placed at fixed offsets from the
 * bed where there are none.
 */
public final class SchematicArena {

    // Fallback distances from the bed, toward the arena centre, for the bronze
    // and iron generators.
    private static final int BRONZE_OFFSET = 5;
    private static final int IRON_OFFSET = 7;
    // How far the shop and the chest stand to either side of the bronze generator.
    private static final int COUNTER_OFFSET = 2;

    /** Load a schematic file and build the arena it describes. */
    public static String build(class_3218 level, Arena arena, File file, int teamCount) throws Exception {
        // Loads the schematic from the file, then hands it to the shared builder. Load failures
        // propagate as the declared Exception.
        return build(level, arena, Schematic.load(level, file), teamCount);
    }

    /** Load a schematic from a stream and build the arena it describes. */
    public static String build(class_3218 level, Arena arena, InputStream stream, int teamCount) throws Exception {
        return build(level, arena, Schematic.load(level, stream), teamCount);
    }

    /**
     * Builds the arena around the ice-marked beds, at most teamCount teams. Without any ice pair
     * it falls back to buildFromBeds. Returns a short report of what was placed.
     */
    private static String build(class_3218 level, Arena arena,
                                Schematic schem, int teamCount) throws Exception {
        // Pairs of ice blocks mark the beds; without them, the schematic's own
        // beds are used instead.
        List<class_2338> ice = schem.findAll("minecraft:ice");
        // Each returned position is the first ice block of a pair, so the count is the number of
        // beds, not of ice blocks.
        List<class_2338> bedMarkers = pairUp(ice);
        if (bedMarkers.isEmpty()) return buildFromBeds(level, arena, schem, teamCount);

        // Centre the schematic: the beds' centroid goes on the arena centre, and
        // the highest bed on the centre's height.
        long sumX = 0, sumZ = 0;
        // bedY starts at 0, so when every marker sits at a negative local height the highest bed
        // counts as height 0.
        int bedY = 0;
        for (class_2338 b : bedMarkers) {
            sumX += b.method_10263();
            sumZ += b.method_10260();
            bedY = Math.max(bedY, b.method_10264());
        }
        // The centroid uses integer division, so it is truncated toward zero. For example, beds at
        // x 10 and 21 average to 15, and the origin x becomes centre x minus 15.
        class_2338 origin = new class_2338(
                arena.centre.method_10263() - (int) (sumX / bedMarkers.size()),
                arena.centre.method_10264() - bedY,
                arena.centre.method_10260() - (int) (sumZ / bedMarkers.size()));

        // The marker lists are converted to world space only after this paste. They are offset by
        // the same origin, so they line up with the pasted blocks.
        int placed = schem.paste(level, origin);

        // Markers: bricks for bronze, iron blocks for iron, gold blocks for the
        // middle generators, and lone white wool for spawns.
        List<class_2338> bronze = toWorld(schem.findAll("minecraft:bricks"), origin);
        List<class_2338> iron   = toWorld(schem.findAll("minecraft:iron_block"), origin);
        List<class_2338> gold   = toWorld(schem.findAll("minecraft:gold_block"), origin);
        // Only lone white wool counts as a spawn. Wool with another white wool within three blocks
        // is taken as decoration and skipped.
        List<class_2338> spawns = toWorld(isolated(schem.findAll("minecraft:white_wool")), origin);
        StringBuilder report = new StringBuilder();
        report.append(String.format("pasted %d blocks (%dx%dx%d) from markers; ",
                placed, schem.width, schem.height, schem.length));

        int made = 0;
        // Each iron marker serves at most one team.
        Set<class_2338> claimedIron = new HashSet<>();

        for (class_2338 localBed : bedMarkers) {
            // Beds beyond teamCount are ignored, but their ice stays in the world, since placeBed
            // only runs for teams that were made.
            if (made >= teamCount) break;
            class_2338 bed = origin.method_10069(localBed.method_10263(), localBed.method_10264(), localBed.method_10260());
            // The team's colour is the wool colour most common around its bed.
            class_1767 colour = dominantColourNear(schem, localBed, 45);
            // With more than eight uncoloured beds the fallback colours wrap around, so two teams
            // can share a colour and a name.
            if (colour == null) colour = FALLBACK[made % FALLBACK.length];

            Team team = new Team(nameFor(colour), colour);
            team.bedPos = bed;
            team.islandCentre = bed;

            // The bed points from the first ice block toward its partner.
            class_2338 partner = partnerOf(localBed, ice);
            // The partner list is local, so localBed is compared with it. The world-space bed is
            // only used for the centre-based fallback.
            team.bedFacing = partner == null ? facingToward(bed, arena.centre)
                                             : facingBetween(localBed, partner);
            class_2350 inward = facingToward(bed, arena.centre);

            // The nearest marker of each kind; fixed offsets toward the centre
            // where there is none.
            team.spawnPos = nearestOr(spawns, bed, standable(level, bed.method_10079(inward, 2)));
            team.generatorPos = nearestOr(bronze, bed, standable(level, bed.method_10079(inward, BRONZE_OFFSET)));
            // Iron markers count for this team only within 40 blocks. The search skips iron
            // already taken by an earlier team, so teams placed first get first pick.
            class_2338 teamIron = nearestWithin(iron, bed, 40, claimedIron);
            // The generator stands on top of the iron marker, one block above it.
            team.ironGeneratorPos = teamIron != null ? teamIron.method_10084()
                    : standable(level, bed.method_10079(inward, IRON_OFFSET));
            if (teamIron != null) claimedIron.add(teamIron);

            // Shop and chest stand to either side of the bronze generator.
            team.shopPos = standable(level, team.generatorPos.method_10079(inward.method_10170(), COUNTER_OFFSET));
            team.chestPos = standable(level, team.generatorPos.method_10079(inward.method_10160(), COUNTER_OFFSET));
            // The chest is set here, but the shop position only gets a trader from
            // ShopTrader.spawn below.
            level.method_8652(team.chestPos, class_2246.field_10034.method_9564(), 3);
            // The logged distances are square roots of squared distances, rounded to whole blocks.
            CallaNix.LOGGER.info("{} furniture: shop {} blocks from bronze, chest {}, bronze {} from bed",
                    team.name,
                    Math.round(Math.sqrt(team.shopPos.method_10262(team.generatorPos))),
                    Math.round(Math.sqrt(team.chestPos.method_10262(team.generatorPos))),
                    Math.round(Math.sqrt(team.generatorPos.method_10262(team.bedPos))));

            // The ice markers are replaced by the team's bed.
            placeBed(level, team);
            ShopTrader.spawn(level, team);
            arena.teams.add(team);
            report.append(team.name).append(' ');
            made++;
        }

        // Iron markers no team claimed become side generators.
        for (class_2338 leftover : iron) {
            // Markers are stored one block up, so side generators sit on top of their iron.
            if (!claimedIron.contains(leftover)) arena.sideGenerators.add(leftover.method_10084());
        }
        // Every gold marker becomes a middle generator, whatever teamCount is.
        for (class_2338 g : gold) arena.diamondGenerators.add(g.method_10084());
        report.append(String.format("| gold x%d, side iron x%d",
                arena.diamondGenerators.size(), arena.sideGenerators.size()));
        return report.toString();
    }

    /** Colours for beds with no coloured wool around them. */
    private static final class_1767[] FALLBACK = {
            class_1767.field_7964, class_1767.field_7947, class_1767.field_7966, class_1767.field_7945,
            class_1767.field_7942, class_1767.field_7946, class_1767.field_7955, class_1767.field_7954};

    /** Place the team's bed: foot at its bed position, head one block along its facing. */
    private static void placeBed(class_3218 level, Team team) {
        // The head goes one block along the facing from the foot. In the marker path that is the
        // partner ice block, so both ice blocks get replaced.
        class_2338 head = team.bedPos.method_10093(team.bedFacing);
        level.method_8652(team.bedPos, team.bedBlock().method_9564()
                .method_11657(class_2244.field_11177, team.bedFacing)
                .method_11657(class_2244.field_9967, class_2742.field_12557), 3);
        level.method_8652(head, team.bedBlock().method_9564()
                .method_11657(class_2244.field_11177, team.bedFacing)
                .method_11657(class_2244.field_9967, class_2742.field_12560), 3);
    }

    /** Pair up the ice blocks into beds: neighbours at the same height. */
    private static List<class_2338> pairUp(List<class_2338> all) {
        // Returns one ice block for each adjacent same-height pair. Pairing is greedy in list
        // order, and a block already used is never paired again. An ice block with no free
        // neighbour is dropped.
        List<class_2338> out = new ArrayList<>();
        Set<class_2338> used = new HashSet<>();
        for (class_2338 a : all) {
            if (used.contains(a)) continue;
            for (class_2338 b : all) {
                if (a.equals(b) || used.contains(b)) continue;
                // A Manhattan distance of 1 at equal height means horizontal neighbours only. Ice
                // stacked straight up does not pair.
                if (a.method_19455(b) == 1 && a.method_10264() == b.method_10264()) {
                    used.add(a);
                    used.add(b);
                    out.add(a);
                    break;
                }
            }
        }
        return out;
    }

    /** The ice block beside this one at the same height, or null. */
    private static class_2338 partnerOf(class_2338 a, List<class_2338> all) {
        for (class_2338 b : all) {
            if (!a.equals(b) && a.method_19455(b) == 1 && a.method_10264() == b.method_10264()) return b;
        }
        return null;
    }

    /**
     * Only looks at the sign of the x, then z, difference. Equal positions give north.
     */
    private static class_2350 facingBetween(class_2338 from, class_2338 to) {
        if (to.method_10263() > from.method_10263()) return class_2350.field_11034;
        if (to.method_10263() < from.method_10263()) return class_2350.field_11039;
        if (to.method_10260() > from.method_10260()) return class_2350.field_11035;
        return class_2350.field_11043;
    }

    /** The blocks with no other block of the list within three blocks (Manhattan distance). */
    private static List<class_2338> isolated(List<class_2338> all) {
        List<class_2338> out = new ArrayList<>();
        // This is quadratic in the number of candidates. A list with a single block always returns
        // that block.
        for (class_2338 a : all) {
            boolean crowded = false;
            for (class_2338 b : all) {
                if (!a.equals(b) && a.method_19455(b) <= 3) {
                    crowded = true;
                    break;
                }
            }
            if (!crowded) out.add(a);
        }
        return out;
    }

    /** The non-white wool colour most common within {@code radius} blocks horizontally of a point, or null. */
    private static class_1767 dominantColourNear(Schematic schem, class_2338 local, int radius) {
        // Only a strictly larger count replaces the best, so ties keep the colour listed first. No
        // wool in range gives null.
        class_1767 best = null;
        int most = 0;
        for (class_1767 dye : class_1767.values()) {
            if (dye == class_1767.field_7952) continue;
            int count = 0;
            // The schematic is searched once per dye colour for that colour's wool. Only x and z
            // are tested, so wool at any height counts.
            for (class_2338 w : schem.findAll("minecraft:" + dye.method_7792() + "_wool")) {
                if (Math.abs(w.method_10263() - local.method_10263()) > radius) continue;
                if (Math.abs(w.method_10260() - local.method_10260()) > radius) continue;
                count++;
            }
            if (count > most) { most = count; best = dye; }
        }
        return best;
    }

    /**
     * Adds the origin to every local position. The list keeps the order of the input.
     */
    private static List<class_2338> toWorld(List<class_2338> local, class_2338 origin) {
        List<class_2338> out = new ArrayList<>();
        for (class_2338 p : local) out.add(origin.method_10069(p.method_10263(), p.method_10264(), p.method_10260()));
        return out;
    }

    /** The spot above the marker nearest a point; the fallback if there are no markers. */
    private static class_2338 nearestOr(List<class_2338> markers, class_2338 to, class_2338 fallback) {
        // Ties keep the earliest marker. A marker is chosen however far away it is. The result is
        // the block above it, not the marker itself.
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_2338 m : markers) {
            double d = m.method_10262(to);
            if (d < bestDist) {
                bestDist = d;
                best = m;
            }
        }
        return best == null ? fallback : best.method_10084();
    }

    /** The nearest marker within {@code radius} that is not already taken, or null. */
    private static class_2338 nearestWithin(List<class_2338> markers, class_2338 to, double radius, Set<class_2338> taken) {
        class_2338 best = null;
        // The distance is compared squared and strictly, so a marker exactly radius blocks away is
        // excluded.
        double bestDist = radius * radius;
        for (class_2338 m : markers) {
            if (taken.contains(m)) continue;
            double d = m.method_10262(to);
            if (d < bestDist) {
                bestDist = d;
                best = m;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------------
    // Beds alone: schematics without ice markers
    // ------------------------------------------------------------------------

    /**
     * Builds from the beds already in the schematic, one team per bed colour,
     * for schematics that have no ice markers.
     *
     * @return a report, or why it could not be built
     */
    private static String buildFromBeds(class_3218 level, Arena arena,
                                        Schematic schem, int teamCount) throws Exception {
        // Group the beds by colour: only feet are taken, so each bed is counted once.
        Map<class_1767, List<class_2338>> localBeds = new LinkedHashMap<>();
        // The first bed seen of each colour sets its facing, the same bed that becomes the team's bed.
        Map<class_1767, class_2350> bedFacings = new LinkedHashMap<>();
        for (class_2338 local : schem.findAllWhere(id -> id.endsWith("_bed"))) {
            String name = schem.nameAt(local.method_10263(), local.method_10264(), local.method_10260());
            class_1767 colour = colourOf(name);
            // Heads are skipped so each bed counts once. This depends on nameAt returning the
            // blockstate text with part=foot or part=head.
            if (colour == null || !name.contains("part=foot")) continue;
            localBeds.computeIfAbsent(colour, k -> new ArrayList<>()).add(local);
            bedFacings.putIfAbsent(colour, facingFromState(name));
        }
        // With no coloured bed feet at all, nothing is pasted and this message is returned instead
        // of a report.
        if (localBeds.isEmpty()) return "no beds found in the schematic - cannot derive teams";

        // Centre on the beds exactly as the marker path centres on its ice.
        long sumX = 0, sumZ = 0;
        int bedY = 0;
        int count = 0;
        // Only the first bed of each colour counts toward the centroid, and only it becomes the
        // team's bed.
        for (List<class_2338> beds : localBeds.values()) {
            class_2338 bed = beds.get(0);
            sumX += bed.method_10263();
            sumZ += bed.method_10260();
            bedY = Math.max(bedY, bed.method_10264());
            count++;
        }
        class_2338 origin = new class_2338(
                arena.centre.method_10263() - (int) (sumX / count),
                arena.centre.method_10264() - bedY,
                arena.centre.method_10260() - (int) (sumZ / count));

        int placed = schem.paste(level, origin);

        // The same markers as the marker path uses, where the schematic has them.
        List<class_2338> bronze = toWorld(schem.findAll("minecraft:bricks"), origin);
        List<class_2338> iron   = toWorld(schem.findAll("minecraft:iron_block"), origin);
        List<class_2338> gold   = toWorld(schem.findAll("minecraft:gold_block"), origin);
        List<class_2338> spawns = toWorld(isolated(schem.findAll("minecraft:white_wool")), origin);

        Set<class_2338> claimedIron = new HashSet<>();

        // World-space beds per colour.
        Map<class_1767, List<class_2338>> bedsByColour = new LinkedHashMap<>();
        for (Map.Entry<class_1767, List<class_2338>> e : localBeds.entrySet()) {
            List<class_2338> world = new ArrayList<>();
            for (class_2338 local : e.getValue()) {
                world.add(origin.method_10069(local.method_10263(), local.method_10264(), local.method_10260()));
            }
            bedsByColour.put(e.getKey(), world);
        }

        StringBuilder report = new StringBuilder();
        report.append(String.format("pasted %d blocks (%dx%dx%d); ",
                placed, schem.width, schem.height, schem.length));

        int made = 0;
        // Teams are made in the order each colour was first found, because both maps are
        // LinkedHashMaps.
        for (Map.Entry<class_1767, List<class_2338>> entry : bedsByColour.entrySet()) {
            if (made >= teamCount) break;
            // Unlike the marker path, the schematic's beds are left as pasted and placeBed is not
            // called.
            class_2338 bed = entry.getValue().get(0);

            Team team = new Team(nameFor(entry.getKey()), entry.getKey());
            team.bedPos = bed;
            team.islandCentre = bed;

            class_2350 inward = facingToward(bed, arena.centre);

            // The facing recorded in the blockstate where there is one; otherwise
            // the bed faces away from the centre.
            class_2350 recorded = bedFacings.get(entry.getKey());
            team.bedFacing = recorded != null ? recorded : inward.method_10153();

            team.spawnPos = nearestOr(spawns, bed, standable(level, bed.method_10079(inward, 2)));
            team.generatorPos = nearestOr(bronze, bed, standable(level, bed.method_10079(inward, BRONZE_OFFSET)));
            class_2338 teamIron = nearestWithin(iron, bed, 40, claimedIron);
            team.ironGeneratorPos = teamIron != null ? teamIron.method_10084()
                    : standable(level, bed.method_10079(inward, IRON_OFFSET));
            if (teamIron != null) claimedIron.add(teamIron);
            team.shopPos = standable(level, team.generatorPos.method_10079(inward.method_10170(), COUNTER_OFFSET));
            team.chestPos = standable(level, team.generatorPos.method_10079(inward.method_10160(), COUNTER_OFFSET));
            level.method_8652(team.chestPos, class_2246.field_10034.method_9564(), 3);
            CallaNix.LOGGER.info("{} furniture: shop {} blocks from bronze, chest {}, bronze {} from bed",
                    team.name,
                    Math.round(Math.sqrt(team.shopPos.method_10262(team.generatorPos))),
                    Math.round(Math.sqrt(team.chestPos.method_10262(team.generatorPos))),
                    Math.round(Math.sqrt(team.generatorPos.method_10262(team.bedPos))));

            ShopTrader.spawn(level, team);
            arena.teams.add(team);
            report.append(team.name).append('@').append(bed.method_10263()).append(',')
                  .append(bed.method_10260()).append(' ');
            made++;
        }

        // Gold markers become the middle generators; without them, four are
        // placed around the centre, spread by the arena's scale.
        arena.measureScale();
        if (!gold.isEmpty()) {
            for (class_2338 g : gold) arena.diamondGenerators.add(g.method_10084());
        } else {
            // The spread is at least 3. For example, a scale of 1.5 gives round(6.0), so the
            // generators sit six blocks out on each diagonal.
            int spread = Math.max(3, (int) Math.round(4 * Arena.scale));
            int[][] corners = {{spread, spread}, {-spread, spread}, {spread, -spread}, {-spread, -spread}};
            for (int[] c : corners) {
                arena.diamondGenerators.add(standable(level, arena.centre.method_10069(c[0], 0, c[1])));
            }
        }
        report.append("| gold x").append(arena.diamondGenerators.size())
              .append(gold.isEmpty() ? " at centre" : " from markers");
        for (class_2338 leftover : iron) {
            if (!claimedIron.contains(leftover)) arena.sideGenerators.add(leftover.method_10084());
        }
        // No iron markers left over: the chests away from the bases become side generators.
        if (arena.sideGenerators.isEmpty()) {
            for (class_2338 chest : findLootChests(level, arena, schem, origin)) {
                arena.sideGenerators.add(chest);
            }
        }
        report.append(", iron x").append(arena.sideGenerators.size()).append(" on side islands");
        return report.toString();
    }

    /**
     * The schematic's chests that stand at least 24 blocks from every team's bed,
     * keeping only one of any chests within 8 blocks of each other.
     */
    private static List<class_2338> findLootChests(class_3218 level, Arena arena,
                                                   Schematic schem, class_2338 origin) {
        List<class_2338> out = new ArrayList<>();
        for (class_2338 local : schem.findAll("minecraft:chest")) {
            class_2338 world = origin.method_10069(local.method_10263(), local.method_10264(), local.method_10260());
            boolean nearBase = false;
            for (Team team : arena.teams) {
                // The check is against beds only, and 24 is a Euclidean distance.
                if (team.bedPos != null && world.method_19771(team.bedPos, 24.0)) {
                    nearBase = true;
                    break;
                }
            }
            if (nearBase) continue;
            boolean duplicate = false;
            for (class_2338 existing : out) {
                // The distance is measured against the chest block of earlier picks. Those are
                // stored after standable, so the comparison is not exact.
                if (existing.method_19771(world, 8.0)) { duplicate = true; break; }
            }
            if (!duplicate) out.add(standable(level, world.method_10084()));
        }
        return out;
    }

    /** The facing written in a blockstate string, e.g. {@code [facing=north,part=foot]}, or null. */
    private static class_2350 facingFromState(String blockName) {
        // Reads the value after facing= up to the next comma or closing bracket. Up and down
        // directions, or an unknown value, give null.
        int at = blockName.indexOf("facing=");
        if (at < 0) return null;
        String rest = blockName.substring(at + "facing=".length());
        int end = rest.indexOf(',');
        if (end < 0) end = rest.indexOf(']');
        if (end >= 0) rest = rest.substring(0, end);
        return switch (rest) {
            case "north" -> class_2350.field_11043;
            case "south" -> class_2350.field_11035;
            case "east" -> class_2350.field_11034;
            case "west" -> class_2350.field_11039;
            default -> null;
        };
    }

    /** The dye colour of a bed's block name, e.g. {@code minecraft:red_bed[part=foot]}, or null if it is no coloured bed. */
    private static class_1767 colourOf(String blockName) {
        // If there is no colon, indexOf gives -1, so the whole string is used as the id.
        String id = blockName.substring(blockName.indexOf(':') + 1);
        int bracket = id.indexOf('[');
        if (bracket >= 0) id = id.substring(0, bracket);
        if (!id.endsWith("_bed")) return null;
        String colour = id.substring(0, id.length() - "_bed".length());
        for (class_1767 dye : class_1767.values()) {
            if (dye.method_7792().equals(colour)) return dye;
        }
        return null;
    }

    /** A display name for a colour: underscores become spaces, the first letter upper case. */
    private static String nameFor(class_1767 colour) {
        // Assumes the dye name is not empty, since charAt(0) would throw on an empty one.
        String n = colour.method_7792().replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /**
     * A spot near a point with a solid floor and two blocks of air, searched from
     * three above down to six below; the point itself if there is none.
     */
    private static class_2338 standable(class_3218 level, class_2338 near) {
        // The search checks offsets from +3 down to -6. The highest fitting spot wins, so a spot
        // on a roof above the point is preferred to one below it.
        for (int dy = 3; dy >= -6; dy--) {
            class_2338 candidate = near.method_10086(dy);
            class_2680 floor = level.method_8320(candidate.method_10074());
            if (!floor.method_26215()
                    && level.method_8320(candidate).method_26215()
                    && level.method_8320(candidate.method_10084()).method_26215()) {
                return candidate;
            }
        }
        return near;
    }

    /** The cardinal direction from one block toward another, read off the dominant axis. */
    private static class_2350 facingToward(class_2338 from, class_2338 to) {
        int dx = to.method_10263() - from.method_10263();
        int dz = to.method_10260() - from.method_10260();
        // A tie goes to the x axis. A block at the target itself gives east.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        }
        return dz >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    private SchematicArena() {}
}
