// Stand-in for Minecraft's BannerPatternLayers (none is served); written from the mod's calls.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

/** The patterns painted on a banner, bottom layer first. */
public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());
    private static final Codec<List<CompoundTag>> LIST = CompoundTag.CODEC.listOf();
    /**
     * Encodes as a compound holding the list under "layers", where Minecraft's codec writes the
     * layer list itself.
     */
    public static final Codec<BannerPatternLayers> CODEC = CompoundTag.CODEC.xmap(BannerPatternLayers::decode, BannerPatternLayers::encode);

    public BannerPatternLayers {
        layers = List.copyOf(layers);
    }

    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {
    }

    private static CompoundTag encode(BannerPatternLayers value) {
        List<CompoundTag> list = new ArrayList<>();
        for (Layer layer : value.layers) {
            CompoundTag tag = new CompoundTag();
            tag.putString("pattern", layer.pattern().value().assetId().toString());
            tag.putString("color", layer.color().getName());
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.store("layers", LIST, list);
        return root;
    }

    private static BannerPatternLayers decode(CompoundTag root) {
        Builder builder = new Builder();
        Objects.requireNonNull(BannerPatterns.BASE);
        // Patterns come from a built-in registry here, while Minecraft keeps banner patterns in a
        // data-driven registry.
        Registry<BannerPattern> registry = BuiltInRegistries.registry(Registries.BANNER_PATTERN);
        for (CompoundTag tag : root.read("layers", LIST).orElse(List.of())) {
            DyeColor color = DyeColor.byName(tag.getStringOr("color", "white"), DyeColor.WHITE);
            // An unknown pattern drops its layer and a missing or unknown colour becomes white,
            // where Minecraft's codec fails to decode instead.
            registry.get(Identifier.parse(tag.getStringOr("pattern", "minecraft:base"))).ifPresent(holder -> builder.add(holder, color));
        }
        return builder.build();
    }

    public static class Builder {
        private final List<Layer> layers = new ArrayList<>();

        public Builder add(Holder<BannerPattern> pattern, DyeColor color) {
            layers.add(new Layer(pattern, color));
            return this;
        }

        public Builder addAll(BannerPatternLayers other) {
            layers.addAll(other.layers);
            return this;
        }

        public BannerPatternLayers build() { return new BannerPatternLayers(layers); }
    }
}
