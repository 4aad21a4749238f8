// Stand-in for Minecraft 1.20.1 BlockArgumentParser: block states to and from text such as
// "minecraft:red_bed[facing=east,occupied=false,part=foot]".
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** BlockArgumentParser */
public class class_2259 {
    /**
     * Parses "[namespace:]id[name=value,...]" against the block lookup. An unknown block, property or
     * value, or anything else that does not fit that form, is a syntax error.
     */
    public static class_7211 method_41957(class_7225<class_2248> registryWrapper, String string, boolean allowSnbt)
            throws CommandSyntaxException {
        // The allowSnbt flag is ignored, and neither "#tag" ids nor a trailing "{...}"
        // block-entity tag is handled as the game handles them: "chest{...}" fails as an unknown
        // block, and "chest[facing=north]{...}" fails for lack of a closing ']'.
        String text = string.trim();
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        if (!id.contains(":")) id = "minecraft:" + id;
        class_2248 block = registryWrapper.find(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown block type '" + string + "'"));
        class_2680 state = block.method_9564();
        if (bracket >= 0) {
            if (!text.endsWith("]")) throw new CommandSyntaxException("Expected ']' to close block state properties: " + string);
            String body = text.substring(bracket + 1, text.length() - 1).trim();
            if (!body.isEmpty()) {
                for (String pair : body.split(",", -1)) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) throw new CommandSyntaxException("Expected value for property in " + string);
                    // A property given twice keeps its last value here, but the game rejects the
                    // repeat as a syntax error.
                    state = with(state, pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return new class_7211(state);
    }

    private static class_2680 with(class_2680 state, String name, String value)
            throws CommandSyntaxException {
        for (class_2769<?> property : state.method_26204().properties()) {
            if (property.name().equals(name)) return withValue(state, property, value);
        }
        throw new CommandSyntaxException("Block " + state.method_26204().id() + " does not have property '" + name + "'");
    }

    private static <T extends Comparable<T>> class_2680 withValue(class_2680 state, class_2769<T> property, String value)
            throws CommandSyntaxException {
        T parsed = property.parse(value);
        if (parsed == null) {
            throw new CommandSyntaxException("Block " + state.method_26204().id() + " does not accept '" + value
                    + "' for " + property.name() + " property");
        }
        return state.method_11657(property, parsed);
    }

    /** The state as "minecraft:id" followed by its properties sorted by name, if it has any. */
    public static String method_9685(class_2680 state) {
        StringBuilder out = new StringBuilder(state.method_26204().id());
        if (!state.values().isEmpty()) {
            out.append('[');
            boolean first = true;
            for (var entry : state.values().entrySet()) {
                if (!first) out.append(',');
                first = false;
                out.append(entry.getKey().name()).append('=').append(nameOf(entry.getKey(), entry.getValue()));
            }
            out.append(']');
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(class_2769<T> property, Comparable<?> value) {
        return property.name((T) value);
    }

    /** BlockArgumentParser.BlockResult (record) */
    public static class class_7211 {
        private final class_2680 state;

        public class_7211(class_2680 state) { this.state = state; }

        public class_2680 comp_622() { return state; }
    }
}
