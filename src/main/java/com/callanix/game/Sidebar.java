/*
 * Keeps a sidebar scoreboard with one line per team and a clock line, and puts team members on
 * coloured scoreboard teams. install() must run before update() does anything, since update()
 * returns early while objective is null, and remove() deletes the objective again. Each update()
 * call rebuilds every entry: it resets the old scores, writes the team lines, then writes the
 * clock. applyTeamColours() reuses scoreboard teams that already exist, keyed by the lowercased
 * team name, and creates the ones that are missing.
 */
package com.callanix.game;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_267;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.server.MinecraftServer;

/**
 * Scoreboard sidebar showing each team's bed status and the match clock, plus
 * coloured scoreboard teams for the players.
 */
public final class Sidebar {
    private static final String OBJECTIVE_NAME = "callanix";

    private final MinecraftServer server;
    private class_266 objective;

    public Sidebar(MinecraftServer server) {
        this.server = server;
    }

    private class_269 board() {
        return server.method_3845();
    }

    public void install() {
        class_269 board = board();
        // Dropping any objective that already has this name lets install() run again, for example
        // for a new match, and add a fresh objective under the same name.
        class_266 existing = board.method_1170(OBJECTIVE_NAME);
        if (existing != null) {
            board.method_1194(existing);
        }
        objective = board.method_1168(OBJECTIVE_NAME, class_274.field_1468,
                class_2561.method_43470("BED WARS").method_27695(class_124.field_1065, class_124.field_1067),
                class_274.class_275.field_1472);
        // Slot 1 is the sidebar.
        board.method_1158(1, objective);
    }

    public void remove() {
        class_269 board = board();
        class_266 existing = board.method_1170(OBJECTIVE_NAME);
        if (existing != null) {
            board.method_1194(existing);
        }
        objective = null;
    }

    public void update(BedWarsGame game) {
        // Skipped before install() or after remove().
        if (objective == null) return;
        class_269 board = board();
        // Clear old entries.
        for (class_267 sc : board.method_1184(objective)) {
            board.method_1155(sc.method_1129(), objective);
        }
        // Scores count down from the team count. With 4 teams, the first team scores 4, the last
        // scores 1, and the clock scores 0, so the team lines keep their order and the clock ranks
        // lowest.
        int line = game.arena.teams.size();
        for (Team team : game.arena.teams) {
            boolean eliminated = game.isTeamEliminated(team);
            int alive = team.members().size();
            // Green tick while the bed stands. Red cross when the bed is gone but members remain.
            // Grey cross when no members remain.
            String bedMark = team.bedAlive
                    ? class_124.field_1060 + "✔"
                    : (alive > 0 ? class_124.field_1061 + "✘" : class_124.field_1063 + "✘");
            String label = team.chatColour() + team.name + class_124.field_1080 + ": " + bedMark;
            if (eliminated) {
                label += class_124.field_1063 + " out";
            } else if (!team.bedAlive) {
                label += class_124.field_1080 + " " + alive + " left";
            } else {
                label += class_124.field_1080 + " " + alive;
            }
            board.method_1180(trim(label), objective).method_1128(line--);
        }
        String clock = class_124.field_1063 + "Time: " + class_124.field_1068
                + formatTime(game.elapsedSeconds()) + class_124.field_1063 + " Act "
                + class_124.field_1068 + game.act();
        board.method_1180(trim(clock), objective).method_1128(0);
    }

    private static String formatTime(double seconds) {
        int total = (int) seconds;
        return String.format("%d:%02d", total / 60, total % 60);
    }

    private static String trim(String text) {
        // The limit counts colour codes as characters too.
        return text.length() <= 40 ? text : text.substring(0, 40);
    }

    /**
     * Puts each team's members on a scoreboard team in the team colour, with
     * friendly fire disabled.
     */
    public void applyTeamColours(BedWarsGame game) {
        class_269 board = board();
        for (Team team : game.arena.teams) {
            String key = "bw_" + team.name.toLowerCase();
            class_268 scoreTeam = board.method_1153(key);
            // Because the lookup reuses an existing team, calling this again only re-applies the
            // colour and adds members.
            if (scoreTeam == null) {
                scoreTeam = board.method_1171(key);
            }
            scoreTeam.method_1141(chatColourOf(team));
            scoreTeam.method_1135(false);
            for (String member : team.members()) {
                board.method_1172(member, scoreTeam);
            }
        }
    }

    private static class_124 chatColourOf(Team team) {
        // Any colour without its own case falls to the default entry.
        return switch (team.colour) {
            case field_7964 -> class_124.field_1061;
            case field_7966 -> class_124.field_1078;
            case field_7942 -> class_124.field_1060;
            case field_7947 -> class_124.field_1054;
            case field_7951 -> class_124.field_1075;
            case field_7954 -> class_124.field_1076;
            case field_7952 -> class_124.field_1068;
            default -> class_124.field_1080;
        };
    }
}
