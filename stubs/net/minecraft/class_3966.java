// Stand-in for Minecraft 1.20.1 EntityHitResult: where a player's aim met an entity.
package net.minecraft;

/** EntityHitResult */
public class class_3966 extends class_239 {
    public class_3966() {
        super(class_240.field_1331);
    }
}
