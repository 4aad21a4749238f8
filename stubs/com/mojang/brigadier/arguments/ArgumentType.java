// Stand-in for brigadier's ArgumentType: reads its value from the next words of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** How many whitespace-separated words the argument takes. */
    default int words() { return 1; }

    T parse(String[] words) throws CommandSyntaxException;
}
