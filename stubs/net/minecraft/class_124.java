// Stand-in for Minecraft 1.20.1 Formatting: chat colours and styles; toString() is the § code.
package net.minecraft;

/** Formatting */
public enum class_124 {
    field_1078('9'), field_1060('a'), field_1075('b'), field_1061('c'), field_1076('d'), field_1054('e'),
    field_1068('f'), field_1065('6'), field_1080('7'), field_1063('8'), field_1067('l', true);

    public final char code;
    public final boolean modifier;

    class_124(char code) { this(code, false); }

    class_124(char code, boolean modifier) {
        this.code = code;
        this.modifier = modifier;
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}
