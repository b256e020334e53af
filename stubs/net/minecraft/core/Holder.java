// Stand-in for Minecraft's Holder (none is served); written from the mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    ResourceKey<T> key();

    default boolean is(ResourceKey<T> key) {
        return key() == key;
    }

    /** A registered value together with its key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
