/*
 * Humanoid model built from the player layer. After each animation setup it forces the hat and all
 * outer overlay parts (jacket, sleeves, pants) to be visible.
 */
package com.zalrerix.mongolians.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public final class MongolModel extends HumanoidModel<HumanoidRenderState> {
    /**
     * These parts are looked up by child name, so the baked root must contain the player overlay
     * children.
     */
    private final ModelPart jacket = body.getChild("jacket");
    private final ModelPart rightSleeve = rightArm.getChild("right_sleeve");
    private final ModelPart leftSleeve = leftArm.getChild("left_sleeve");
    private final ModelPart rightPants = rightLeg.getChild("right_pants");
    private final ModelPart leftPants = leftLeg.getChild("left_pants");

    public MongolModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(HumanoidRenderState state) {
        super.setupAnim(state);
        // These flags are set after super.setupAnim so they override whatever visibility the base
        // call left.
        hat.visible = true;
        jacket.visible = true;
        rightSleeve.visible = true;
        leftSleeve.visible = true;
        rightPants.visible = true;
        leftPants.visible = true;
    }
}
