// Stand-in for Minecraft 1.20.1 ClientConnection: no network; the host marks the connections of
// players who joined from its console, whose player tick the host runs itself.
package net.minecraft;

/** ClientConnection */
public class class_2535 {
    public final class_2598 side;
    public boolean hostConnected;

    public class_2535(class_2598 side) { this.side = side; }
}
