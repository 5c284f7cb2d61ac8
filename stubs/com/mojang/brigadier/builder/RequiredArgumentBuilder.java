// Stand-in for Brigadier's argument node: reads a value of its type and keeps it under its name.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public String parse(String input, CommandContext<S> context) throws CommandSyntaxException {
        int end = input.indexOf(' ');
        if (type.isGreedy() || end < 0) end = input.length();
        if (end == 0) return null;
        // Stored in the one shared context even if this branch fails later; Brigadier parses each
        // branch into its own copy of the context.
        context.putArgument(name, type.parse(input.substring(0, end)));
        return input.substring(end);
    }
}
