// Stand-in for Minecraft 1.20.1 Scoreboard: objectives, display slots, scores per entry and teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Scoreboard */
public class class_269 {
    /** Slot 1 is the sidebar. */
    public static final int SIDEBAR_SLOT = 1;

    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final class_266[] slots = new class_266[19];
    /** Entry name -> its scores by objective. */
    private final Map<String, Map<class_266, class_267>> scores = new LinkedHashMap<>();
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamOfPlayer = new HashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); }

    /** Removes one entry's score on the objective. */
    public void method_1155(String playerName, class_266 objective) {
        Map<class_266, class_267> mine = scores.get(playerName);
        if (mine == null) return;
        mine.remove(objective);
        if (mine.isEmpty()) scores.remove(playerName);
    }

    public void method_1158(int slot, class_266 objective) { slots[slot] = objective; }

    /** Adds an objective; the name must not be taken. */
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        class_266 objective = new class_266(name, criterion, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public class_266 method_1170(String name) { return objectives.get(name); }

    /** Adds a team; the name must not be taken. */
    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    /** Moves the entry onto the team, off any team it was on. */
    public boolean method_1172(String playerName, class_268 team) {
        class_268 old = teamOfPlayer.put(playerName, team);
        if (old != null) old.players().remove(playerName);
        team.players().add(playerName);
        return true;
    }

    /** The entry's score on the objective, created at 0 when missing. */
    public class_267 method_1180(String playerName, class_266 objective) {
        return scores.computeIfAbsent(playerName, k -> new LinkedHashMap<>())
                .computeIfAbsent(objective, o -> new class_267(playerName, o));
    }

    /** Every score on the objective, as a new list (callers may reset entries while going through it). */
    public Collection<class_267> method_1184(class_266 objective) {
        // The list keeps the order in which entries first got a score; Minecraft sorts it by
        // score, then by name.
        List<class_267> out = new ArrayList<>();
        for (Map<class_266, class_267> mine : scores.values()) {
            class_267 score = mine.get(objective);
            if (score != null) out.add(score);
        }
        return out;
    }

    /** Removes the objective, its scores and any slot showing it. */
    public void method_1194(class_266 objective) {
        objectives.remove(objective.name());
        for (int i = 0; i < slots.length; i++) if (slots[i] == objective) slots[i] = null;
        for (String player : new ArrayList<>(scores.keySet())) method_1155(player, objective);
    }

    /** The objective shown in a display slot, or null. */
    public class_266 objectiveIn(int slot) { return slots[slot]; }

    /** The team an entry is on, or null. */
    public class_268 teamOf(String playerName) { return teamOfPlayer.get(playerName); }
}
