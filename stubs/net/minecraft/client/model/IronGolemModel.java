// Stand-in for Minecraft's IronGolemModel (none is served); written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;

public class IronGolemModel extends EntityModel<IronGolemRenderState> {
    private final ModelPart head;

    public IronGolemModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
    }

    @Override
    public void setupAnim(IronGolemRenderState state) {
        // Vanilla also swings the arms and legs; here only the head turns.
        super.setupAnim(state);
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
    }
}
