// Stand-in for Forge's IForgeRegistry (none is served); written from the mod's calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** Forge's view of a vanilla registry (BuiltInRegistries underneath). */
public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();
}
