// Stand-in for Minecraft's RegistryAccess (none is served); written from the mod's calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The server's view of the registries: all of them live in BuiltInRegistries in the stand-in. */
public final class RegistryAccess {
    public static final RegistryAccess SERVER = new RegistryAccess();

    private RegistryAccess() {
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        @SuppressWarnings("unchecked")
        ResourceKey<Registry<T>> exact = (ResourceKey<Registry<T>>) (ResourceKey<?>) key;
        return BuiltInRegistries.registry(exact);
    }
}
