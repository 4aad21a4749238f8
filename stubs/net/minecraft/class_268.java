// Stand-in for Minecraft 1.20.1 scoreboard Team: a named team with a colour, friendly fire and members.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

/** scoreboard.Team */
public class class_268 {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    /**
     * Starts as null; Minecraft starts at RESET.
     */
    private class_124 color;
    private boolean friendlyFire = true;

    class_268(String name) { this.name = name; }

    public void method_1135(boolean friendlyFire) { this.friendlyFire = friendlyFire; }

    public void method_1141(class_124 color) { this.color = color; }

    public String name() { return name; }

    public class_124 color() { return color; }

    public boolean friendlyFire() { return friendlyFire; }

    /** Names on this team, in the order they joined. */
    public Set<String> players() { return players; }
}
