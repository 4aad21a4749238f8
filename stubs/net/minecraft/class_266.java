// Stand-in for Minecraft 1.20.1 ScoreboardObjective: a named objective with its shown title.
package net.minecraft;

/** ScoreboardObjective */
public class class_266 {
    private final String name;
    private final class_274 criterion;
    private final class_2561 displayName;

    class_266(String name, class_274 criterion, class_2561 displayName) {
        this.name = name;
        this.criterion = criterion;
        this.displayName = displayName;
    }

    public String name() { return name; }

    public class_274 criterion() { return criterion; }

    /** The title a client shows above the objective's lines. */
    public class_2561 displayName() { return displayName; }
}
