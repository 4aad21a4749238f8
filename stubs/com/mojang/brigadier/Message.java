// Stand-in for brigadier's Message: anything with a plain string form.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
