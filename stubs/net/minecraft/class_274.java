// Stand-in for Minecraft 1.20.1 ScoreboardCriterion: only the dummy criterion (scores set by commands/mods).
package net.minecraft;

/** ScoreboardCriterion */
public class class_274 {
    /** The dummy criterion: nothing changes its scores but the code that sets them. */
    public static final class_274 field_1468 = new class_274("dummy");

    private final String name;

    private class_274(String name) { this.name = name; }

    public String name() { return name; }

    /** ScoreboardCriterion.RenderType: how a score is drawn (field_1472 as a number). */
    public static enum class_275 {
        field_1472;
    }
}
