// Stand-in for Minecraft 1.20.1 BedPart: which half of a bed a block is.
package net.minecraft;

/** BedPart (block.enums) */
public enum class_2742 {
    /** The head half. */
    field_12560("head"),
    /** The foot half. */
    field_12557("foot");

    final String id;

    class_2742(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
