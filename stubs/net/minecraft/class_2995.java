// Stand-in for Minecraft 1.20.1 ServerScoreboard: the server's scoreboard (nothing to send to clients here).
package net.minecraft;

/** ServerScoreboard */
public class class_2995 extends class_269 {
}
