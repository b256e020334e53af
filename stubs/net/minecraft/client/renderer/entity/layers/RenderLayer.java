// Stand-in for Minecraft's RenderLayer (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** Something drawn over an entity's model (armour, markings...). */
public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    public RenderLayer(RenderLayerParent<S, M> renderer) { }

    /** Stand-in for drawing: poses what the layer would draw. */
    public abstract void render(S state);
}
