// Stand-in for Minecraft 1.20.1 BlockPosArgumentType: three numbers, each absolute or "~" relative to the source.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2262 implements ArgumentType<class_2267> {
    public static class_2262 method_9698() { return new class_2262(); }

    public static class_2338 method_9696(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2267.class).toBlockPos(context.getSource());
    }

    @Override
    public int words() { return 3; }

    @Override
    public class_2267 parse(String[] words) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            // Only "~" is handled here: a "^" local coordinate, which the game accepts, fails as
            // not a number.
            String w = words[i];
            relative[i] = w.startsWith("~");
            String number = relative[i] ? w.substring(1) : w;
            try {
                value[i] = number.isEmpty() ? 0 : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Expected a coordinate, found '" + w + "'");
            }
        }
        return source -> {
            class_243 at = source.method_9222();
            double[] base = {at.field_1352, at.field_1351, at.field_1350};
            return class_2338.method_49637(relative[0] ? base[0] + value[0] : value[0],
                    relative[1] ? base[1] + value[1] : value[1], relative[2] ? base[2] + value[2] : value[2]);
        };
    }
}
