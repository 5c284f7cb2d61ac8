// Stand-in for Brigadier (Mojang's command library, served by no registry here): what a command node runs.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /**
     * No SINGLE_SUCCESS here; Brigadier's Command defines it as 1.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
