// Stand-in for Minecraft's DataComponentType (none is served); written from the mod's calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The kind of one value an item stack may carry, with the codec that saves it. */
public final class DataComponentType<T> {
    private static final List<DataComponentType<?>> ALL = new ArrayList<>();
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
        ALL.add(this);
    }

    public static List<DataComponentType<?>> all() { return Collections.unmodifiableList(ALL); }

    public String name() { return name; }
    public Codec<T> codec() { return codec; }
    @Override public String toString() { return name; }
}
