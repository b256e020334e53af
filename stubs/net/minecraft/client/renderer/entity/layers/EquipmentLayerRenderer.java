// Stand-in for Minecraft's EquipmentLayerRenderer (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

/** Draws worn equipment over a model; the stand-in has nothing to draw with. */
public class EquipmentLayerRenderer {
}
