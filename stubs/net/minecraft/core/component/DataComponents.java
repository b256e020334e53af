// Stand-in for Minecraft's DataComponents (none is served); written from the mod's calls.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/**
 * Only three component types are defined here, whereas Minecraft's class registers many more.
 */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name", ComponentSerialization.CODEC);
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data", CustomData.CODEC);
    public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS = new DataComponentType<>("minecraft:banner_patterns", BannerPatternLayers.CODEC);

    private DataComponents() {}
}
