// Stand-in for brigadier's CommandNode: one node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    public final String name;
    public final Predicate<S> requirement;
    public final Command<S> command;
    /**
     * Plain list; brigadier keys children by name, merging duplicates.
     */
    public final List<CommandNode<S>> children = new ArrayList<>();

    protected CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
    }
}
