// Stand-in for Minecraft 1.20.1 VillagerData: a villager's type, profession and level.
package net.minecraft;

/** VillagerData */
public class class_3850 {
    private final class_3854 type;
    private final class_3852 profession;
    private final int level;

    public class_3850(class_3854 type, class_3852 profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = level;
    }

    public class_3854 type() { return type; }

    public class_3852 profession() { return profession; }

    public int level() { return level; }
}
