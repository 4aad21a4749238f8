// Stand-in for brigadier's DoubleArgumentType: a decimal number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String[] words) throws CommandSyntaxException {
        double value;
        try {
            // Double.parseDouble also accepts 1e3, Infinity and NaN, which brigadier's reader
            // rejects; NaN passes both bound checks here.
            value = Double.parseDouble(words[0]);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + words[0] + "'");
        }
        if (value < min) throw new CommandSyntaxException("Double must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Double must not be more than " + max + ", found " + value);
        return value;
    }
}
