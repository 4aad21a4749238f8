// Stand-in for Minecraft 1.20.1 BlockHitResult: a ray's block hit (or, for a miss, the cell where it ended).
package net.minecraft;

/** BlockHitResult */
public class class_3965 extends class_239 {
    private final class_2338 pos;

    public class_3965(class_240 type, class_2338 pos) {
        super(type);
        this.pos = pos;
    }

    public class_2338 method_17777() { return pos; }
}
