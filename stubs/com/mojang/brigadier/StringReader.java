// Stand-in for Brigadier's StringReader (none is served); written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over one command line. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) cursor++;
    }

    /** Reads up to the next space: one word of the line. */
    public String readUnquotedString() {
        // Stops only at a space. Brigadier ends an unquoted word at any character other than
        // digits, letters and _ - . +.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    private String readNumberText(String kind) throws CommandSyntaxException {
        // Takes the whole word as a number. Brigadier reads only digits, '-' and '.', so "5x"
        // fails differently there.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        String text = string.substring(start, cursor);
        if (text.isEmpty()) throw CommandSyntaxException.at(this, "Expected " + kind);
        cursor = start;
        return text;
    }

    public int readInt() throws CommandSyntaxException {
        String text = readNumberText("integer");
        try {
            int value = Integer.parseInt(text);
            cursor += text.length();
            return value;
        } catch (NumberFormatException e) {
            throw CommandSyntaxException.at(this, "Invalid integer '" + text + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String text = readNumberText("double");
        try {
            double value = Double.parseDouble(text);
            if (!Double.isFinite(value) || text.endsWith("d") || text.endsWith("f")) throw new NumberFormatException();
            cursor += text.length();
            return value;
        } catch (NumberFormatException e) {
            throw CommandSyntaxException.at(this, "Invalid double '" + text + "'");
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        double value = readDouble();
        if (Math.abs(value) > Float.MAX_VALUE) {
            cursor = start;
            throw CommandSyntaxException.at(this, "Invalid float '" + value + "'");
        }
        return (float) value;
    }
}
