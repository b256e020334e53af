// Stand-in for Minecraft's Component (none is served); written from the mod's calls.
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: literal or translatable (resolved from the lang files on the classpath), plus appended siblings. */
public interface Component {
    /** The plain text, with translation keys looked up and their arguments filled in. */
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
