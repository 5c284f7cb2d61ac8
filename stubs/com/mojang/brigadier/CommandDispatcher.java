// Stand-in for Brigadier's dispatcher: holds the registered command trees and parses a typed line against them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Runs a line typed without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Integer result = dispatch(roots, input, new CommandContext<>(source));
        if (result == null) throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        return result;
    }

    private Integer dispatch(List<ArgumentBuilder<S, ?>> nodes, String input, CommandContext<S> context) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        // Takes the first branch, in registration order, that parses to a command; Brigadier
        // instead parses every branch and keeps the best result.
        for (ArgumentBuilder<S, ?> node : nodes) {
            String rest;
            try {
                rest = node.parse(input, context);
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (rest == null) continue;
            if (rest.isEmpty() && node.getCommand() != null) return node.getCommand().run(context);
            if (rest.startsWith(" ")) {
                Integer result = dispatch(node.getArguments(), rest.substring(1), context);
                if (result != null) return result;
            }
        }
        if (error != null) throw error;
        return null;
    }
}
