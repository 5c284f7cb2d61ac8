// Stand-in for Brigadier's bounded number argument.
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

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String token) throws CommandSyntaxException {
        double value;
        try {
            // Double.parseDouble reads the whole token, so it accepts forms like 1e3 that
            // Brigadier's number reader stops at.
            value = Double.parseDouble(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("A number is needed, not '" + token + "'");
        }
        if (value < min || value > max) {
            throw new CommandSyntaxException("The number must be from " + min + " to " + max + ", not " + value);
        }
        return value;
    }
}
