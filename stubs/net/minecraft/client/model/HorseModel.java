// Stand-in for Minecraft's HorseModel (none is served); written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HorseRenderState;

public class HorseModel extends EntityModel<HorseRenderState> {
    private final ModelPart headParts;

    public HorseModel(ModelPart root) {
        super(root);
        headParts = root.getChild("head_parts");
    }

    @Override
    public void setupAnim(HorseRenderState state) {
        super.setupAnim(state);
        // Vanilla also animates the legs, tail and rearing; this stub poses only the head.
        headParts.xRot = (float) Math.toRadians(30.0F + state.xRot);
        headParts.yRot = (float) Math.toRadians(state.yRot);
    }
}
