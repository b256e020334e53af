// Stand-in for Brigadier's LiteralCommandNode (none is served); written from the mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }

    /** True when the next word of the reader is exactly this literal. */
    public boolean matches(StringReader reader) {
        String rest = reader.getRemaining();
        return rest.startsWith(literal) && (rest.length() == literal.length() || rest.charAt(literal.length()) == ' ');
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (!matches(reader)) throw CommandSyntaxException.at(reader, "Expected literal " + literal);
        reader.setCursor(reader.getCursor() + literal.length());
        return null;
    }
}
