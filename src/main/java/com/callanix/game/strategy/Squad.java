package com.callanix.game.strategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An attacking squad: members with roles and a shared plan — one target, one
 * route, a departure deadline and a hard overall deadline.
 */
public final class Squad {

    /**
     * Static and unsynchronised, so ids are unique only within this process and assume squads are
     * created from one thread.
     */
    private static int nextId = 1;

    public final int id = nextId++;
    /** target team name */
    public final String target;
    public final Approach approach;
    /** member name → role in squad play */
    public final Map<String, Assignment.Role> members = new LinkedHashMap<>();

    /** game-time the squad was formed */
    public final double formedAt;
    /** game-time the squad departs */
    public double departAt;
    /** whether the squad has departed */
    public boolean departed;
    /** game-time of first contact with the enemy (-1 until then) */
    public double firstContactAt = -1;
    /** what the squad is currently focused on */
    public String focusTarget;
    public double focusUntil = -1;
    /** members lost */
    public int deaths;
    /** members that reached the target */
    public int reached;
    /** outcome flags */
    public boolean succeeded;
    public boolean aborted;
    public String abortReason = "";

    /** hard deadline (game-time) */
    public double deadline;
    /** departure must happen by then */
    public double departDeadline;

    public Squad(String target, Approach approach, double now, double departDeadline, double deadline) {
        this.target = target;
        this.approach = approach;
        this.formedAt = now;
        this.departDeadline = departDeadline;
        this.deadline = deadline;
    }

    public List<String> memberNames() {
        // Returns a copy, so callers may iterate while members is modified.
        return new ArrayList<>(members.keySet());
    }

    public boolean contains(String botName) {
        return members.containsKey(botName);
    }

    /**
     * A squad is finished once either flag is set; the deadlines are not checked here.
     */
    public boolean finished() {
        return succeeded || aborted;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Assignment.Role> e : members.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(' ');
        }
        return String.format("squad#%d target=%s route=%s [%s] departed=%s deaths=%d reached=%d",
                id, target, approach, sb.toString().trim(), departed, deaths, reached);
    }
}
