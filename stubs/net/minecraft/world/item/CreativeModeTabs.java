// Stand-in for Minecraft's CreativeModeTabs (none is served); written from the mod's calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = key("spawn_eggs");
    private static final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> TABS = new LinkedHashMap<>();

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(path));
    }

    /** Every tab key, in display order (the loaders fire their tab event once for each). */
    public static List<ResourceKey<CreativeModeTab>> allKeys() { return List.of(BUILDING_BLOCKS, COMBAT, SPAWN_EGGS); }

    public static synchronized CreativeModeTab tab(ResourceKey<CreativeModeTab> key) {
        return TABS.computeIfAbsent(key, CreativeModeTab::new);
    }
}
