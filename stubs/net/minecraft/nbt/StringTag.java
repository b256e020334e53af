// Stand-in for Minecraft's StringTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public Tag copy() {
        return this;
    }

    public String toString() {
        return quote(value);
    }

    /**
     * This always uses double quotes, whereas Minecraft uses single quotes for text that contains
     * a double quote.
     */
    public static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
