// Stand-in for Minecraft 1.20.1 ServerChunkManager: sends packets to players near an entity; the stand-in
// has no clients, so there is nobody to send to.
package net.minecraft;

/** ServerChunkManager */
public class class_3215 {
    public void method_18751(class_1297 entity, class_2596<?> packet) {  }
}
