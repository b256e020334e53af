// Stand-in for Brigadier's CommandSyntaxException (none is served); written from the mod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** A command that could not be parsed or run; the message says why and, with input, where. */
public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException at(StringReader reader, String message) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int at = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, at - 10), at);
        String after = input.substring(at, Math.min(input.length(), at + 20));
        return message + " at position " + at + ": " + (at > 10 ? "..." : "") + before + "<--[HERE]" + after;
    }
}
