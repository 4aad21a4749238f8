// Stand-in for Minecraft 1.20.1 HorizontalFacingBlock: a block facing one of the four horizontal directions.
package net.minecraft;

import java.util.List;

/** HorizontalFacingBlock */
public class class_2383 extends class_2248 {
    public static final class_2753 field_11177 = new class_2753("facing",
            List.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034));

    protected class_2383(String id, class_265 shape, float hardness, class_2498 sound, List<class_2769<?>> properties) {
        super(id, shape, hardness, sound, properties);
    }
}
