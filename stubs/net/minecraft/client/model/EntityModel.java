// Stand-in for Minecraft's EntityModel (none is served); written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;

    protected EntityModel(ModelPart root) { this.root = root; }

    public ModelPart root() { return root; }

    /** Poses the parts for the state; the base puts every part back to its rest pose. */
    public void setupAnim(S state) { root.resetPose(); }
}
