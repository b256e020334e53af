// Stand-in for Minecraft's EntityDataSerializer (none is served); written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** How a synched value is copied; the stand-in has no network, so only copying matters. */
public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) { return copier::apply; }
}
