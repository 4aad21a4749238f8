// Stand-in for Minecraft 1.20.1 MobEntity: a living entity that may be kept from despawning and have
// its AI turned off (the stand-in's mobs have no AI to run).
package net.minecraft;

/** MobEntity */
public class class_1308 extends class_1309 {
    private boolean persistent;
    private boolean aiDisabled;

    public class_1308(class_1937 world) {
        super(world);
    }

    /** Never despawns. */
    public void method_5971() { persistent = true; }

    public void method_5977(boolean aiDisabled) { this.aiDisabled = aiDisabled; }

    public boolean isAiDisabled() { return aiDisabled; }
}
