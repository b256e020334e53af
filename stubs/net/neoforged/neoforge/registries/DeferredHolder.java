// Stand-in for NeoForge's DeferredHolder (none is served); written from the mod's calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry entry known by its id before it is registered; get() works once the RegisterEvent has run. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry " + key.identifier() + " is not registered yet");
        return value;
    }

    public Identifier getId() { return key.identifier(); }

    public ResourceKey<R> getKey() { return key; }

    @SuppressWarnings("unchecked")
    void bind(Object value) { this.value = (T) value; }
}
