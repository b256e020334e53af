// Stand-in for Minecraft's ModelLayers (none is served); written from the mod's calls.
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = layer("player", "main");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = new ArmorModelSet<>(
            layer("player", "helmet"), layer("player", "chestplate"), layer("player", "leggings"), layer("player", "boots"));
    public static final ModelLayerLocation IRON_GOLEM = layer("iron_golem", "main");
    public static final ModelLayerLocation HORSE = layer("horse", "main");

    private ModelLayers() {}

    /**
     * Unlike Minecraft, which records each layer and rejects duplicates, this stub registers
     * nothing.
     */
    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(model), layer);
    }
}
