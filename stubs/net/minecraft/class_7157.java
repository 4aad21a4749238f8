// Stand-in for Minecraft 1.20.1 (intermediary names): only what com.callanix calls.
package net.minecraft;

/** CommandRegistryAccess */
public interface class_7157 {
}
