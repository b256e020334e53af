// Stand-in for Minecraft's BannerPatterns (none is served); written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the banner patterns; each pattern is registered in the banner-pattern registry when this class loads. */
public final class BannerPatterns {
    public static final ResourceKey<BannerPattern> BASE = register("base");
    public static final ResourceKey<BannerPattern> CIRCLE_MIDDLE = register("circle");
    public static final ResourceKey<BannerPattern> TRIANGLES_BOTTOM = register("triangles_bottom");

    private BannerPatterns() {}

    private static ResourceKey<BannerPattern> register(String path) {
        ResourceKey<BannerPattern> key = ResourceKey.create(Registries.BANNER_PATTERN, Identifier.withDefaultNamespace(path));
        Registry.register(BuiltInRegistries.registry(Registries.BANNER_PATTERN), key,
                new BannerPattern(key.identifier(), "block.minecraft.banner." + path));
        return key;
    }
}
