// Stand-in for Minecraft's TagParser (none is served); written from the mod's calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Reads the SNBT text written by Tag.toString() and NbtIo. */
public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static Tag parse(String text) {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skip();
        if (parser.pos < text.length()) {
            throw parser.error("Trailing text");
        }
        return tag;
    }

    public static CompoundTag parseCompound(String text) {
        if (parse(text) instanceof CompoundTag c) {
            return c;
        }
        throw new IllegalArgumentException("Not a compound: " + text);
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + " in SNBT");
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean take(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!take(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private Tag value() {
        skip();
        if (take('{')) {
            CompoundTag tag = new CompoundTag();
            while (!take('}')) {
                if (!tag.isEmpty()) {
                    expect(',');
                }
                skip();
                String key = text.charAt(pos) == '"' ? quoted() : token();
                expect(':');
                tag.put(key, value());
            }
            return tag;
        }
        if (take('[')) {
            // Only int arrays are recognised; Minecraft also reads [B; byte and [L; long arrays,
            // which fail here as bad values.
            if (text.startsWith("I;", pos)) {
                pos += 2;
                List<Integer> ints = new ArrayList<>();
                while (!take(']')) {
                    if (!ints.isEmpty()) {
                        expect(',');
                    }
                    ints.add(Integer.parseInt(token()));
                }
                return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
            }
            ListTag list = new ListTag();
            while (!take(']')) {
                if (!list.isEmpty()) {
                    expect(',');
                }
                list.add(value());
            }
            return list;
        }
        // Only double-quoted strings are read; Minecraft's parser also takes single quotes, which
        // here reach number() and fail.
        if (pos < text.length() && text.charAt(pos) == '"') {
            return new StringTag(quoted());
        }
        // A bare word that is neither a number nor true or false throws here, whereas Minecraft
        // reads a word such as hello as a string.
        return number(token());
    }

    private String quoted() {
        StringBuilder out = new StringBuilder();
        pos++;
        while (pos < text.length() && text.charAt(pos) != '"') {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                char n = text.charAt(pos++);
                out.append(n == 'n' ? '\n' : n);
            } else {
                out.append(c);
            }
        }
        if (pos >= text.length()) {
            throw error("Unclosed string");
        }
        pos++;
        return out.toString();
    }

    private String token() {
        skip();
        int start = pos;
        while (pos < text.length() && ",:]}".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (start == pos) {
            throw error("Expected a value");
        }
        return text.substring(start, pos);
    }

    private Tag number(String token) {
        if (token.equals("true") || token.equals("false")) {
            return new ByteTag((byte) (token.equals("true") ? 1 : 0));
        }
        char last = Character.toLowerCase(token.charAt(token.length() - 1));
        String body = token.substring(0, token.length() - 1);
        try {
            // There is no s suffix for shorts: Minecraft reads 5s as a short, but here it falls to
            // the default case and throws.
            switch (last) {
                case 'b': return new ByteTag(Byte.parseByte(body));
                case 'l': return new LongTag(Long.parseLong(body));
                case 'f': return new FloatTag(Float.parseFloat(body));
                case 'd': return new DoubleTag(Double.parseDouble(body));
                default: return token.matches("-?\\d+") ? new IntTag(Integer.parseInt(token)) : new DoubleTag(Double.parseDouble(token));
            }
        } catch (NumberFormatException e) {
            throw error("Bad value '" + token + "'");
        }
    }
}
