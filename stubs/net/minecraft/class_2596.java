// Stand-in for Minecraft 1.20.1 Packet: something the server would send to clients.
package net.minecraft;

/** Packet<T> */
public interface class_2596<T> {
}
