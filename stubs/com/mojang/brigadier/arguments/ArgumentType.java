// Stand-in for Brigadier's argument type: turns one typed token (or the rest of the line) into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Takes a token already cut; Brigadier's parse reads from a StringReader.
     */
    T parse(String token) throws CommandSyntaxException;

    /** True when the argument takes the whole rest of the line. */
    default boolean isGreedy() {
        return false;
    }
}
