// Stand-in for brigadier's CommandDispatcher: registers command trees and runs typed input
// against them. A literal child is tried before an argument child at the same level.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<CommandNode<S>> roots = new ArrayList<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        // Replaces a root of the same name outright; brigadier instead merges the new literal's
        // children and command into the existing node.
        roots.removeIf(r -> r.name.equals(node.name));
        roots.add(node);
        return node;
    }

    /** Parses and runs one command line; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        String[] error = {null};
        Command<S> command = match(roots, words, 0, source, args, error);
        if (command == null) {
            throw new CommandSyntaxException(error[0] != null ? error[0]
                    : "Unknown or incomplete command: " + input.trim());
        }
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> match(List<CommandNode<S>> nodes, String[] words, int at, S source,
                             Map<String, Object> args, String[] error) {
        if (at >= words.length) return null;
        for (CommandNode<S> node : nodes) {
            if (node instanceof LiteralCommandNode && node.name.equals(words[at]) && node.requirement.test(source)) {
                Command<S> found = descend(node, words, at + 1, source, args, error);
                if (found != null) return found;
            }
        }
        // Arguments are still tried after a matching literal leads nowhere; brigadier follows only
        // the literal once one matches the word.
        for (CommandNode<S> node : nodes) {
            if (!(node instanceof ArgumentCommandNode<S, ?> arg) || !node.requirement.test(source)) continue;
            int width = arg.type.words();
            if (at + width > words.length) continue;
            try {
                args.put(node.name, arg.type.parse(Arrays.copyOfRange(words, at, at + width)));
            } catch (CommandSyntaxException e) {
                error[0] = e.getMessage();
                continue;
            }
            Command<S> found = descend(node, words, at + width, source, args, error);
            if (found != null) return found;
            args.remove(node.name);
        }
        return null;
    }

    private Command<S> descend(CommandNode<S> node, String[] words, int at, S source,
                               Map<String, Object> args, String[] error) {
        if (at == words.length) return node.command;
        return match(node.children, words, at, source, args, error);
    }
}
