// Stand-in for Minecraft's CreativeModeTab (none is served); written from the mod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;

/** A creative tab; the loaders' creative-tab events add to displayItems in the order they are accepted. */
public class CreativeModeTab {
    public final ResourceKey<CreativeModeTab> key;
    public final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(ResourceKey<CreativeModeTab> key) { this.key = key; }
}
