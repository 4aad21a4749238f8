// Stand-in for Minecraft 1.20.1 SoundEvent: a sound by id (the stand-in plays sounds to nobody).
package net.minecraft;

/** SoundEvent */
public class class_3414 {
    private final String id;

    public class_3414(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
