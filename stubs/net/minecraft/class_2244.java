// Stand-in for Minecraft 1.20.1 BedBlock: a coloured bed half (facing, part, occupied), low to stand on.
package net.minecraft;

import java.util.List;

/** BedBlock */
public class class_2244 extends class_2383 {
    /** Foot first: a new bed state is the foot half. */
    public static final class_2754<class_2742> field_9967 = new class_2754<>("part",
            List.of(class_2742.field_12557, class_2742.field_12560), p -> p.id);
    /** Whether someone sleeps in it. */
    public static final class_2769<Boolean> OCCUPIED = class_2769.bool("occupied");

    public class_2244(class_1767 colour) {
        super("minecraft:" + colour.method_7792() + "_bed", class_265.cuboid(0, 0, 0, 1, 9 / 16.0, 1), 0.2f,
                class_2498.WOOD, List.of(field_11177, field_9967, OCCUPIED));
    }
}
