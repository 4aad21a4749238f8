// Stand-in for Minecraft 1.20.1 ActionResult: what an interaction handler decided.
package net.minecraft;

/** ActionResult */
public enum class_1269 {
    /** SUCCESS: handled, nothing else runs. */
    field_5812,
    /** PASS: not handled, the next handler may act. */
    field_5811;
}
