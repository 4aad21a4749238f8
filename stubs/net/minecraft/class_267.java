// Stand-in for Minecraft 1.20.1 ScoreboardPlayerScore: one entry's score on one objective.
package net.minecraft;

/** ScoreboardPlayerScore */
public class class_267 {
    private final String playerName;
    private final class_266 objective;
    private int score;

    class_267(String playerName, class_266 objective) {
        this.playerName = playerName;
        this.objective = objective;
    }

    /**
     * Only stores the score; Minecraft's setter also tells the scoreboard, which updates clients.
     */
    public void method_1128(int score) { this.score = score; }

    public String method_1129() { return playerName; }

    public class_266 objective() { return objective; }

    public int score() { return score; }
}
