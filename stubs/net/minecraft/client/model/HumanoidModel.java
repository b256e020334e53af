// Stand-in for Minecraft's HumanoidModel (none is served); written from the mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    private static final float DEG = (float) (Math.PI / 180.0);
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        hat = head.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        // Unlike vanilla, this stub applies no walk swing or crouch, and riders' arms get no
        // riding tilt.
        head.yRot = state.yRot * DEG;
        head.xRot = state.xRot * DEG;
        poseArm(rightArm, state.rightArmPose);
        poseArm(leftArm, state.leftArmPose);
        if (state.isPassenger) {
            rightLeg.setRotation(-1.4F, 0.3F, 0.07F);
            leftLeg.setRotation(-1.4F, -0.3F, -0.07F);
        }
    }

    private void poseArm(ModelPart arm, ArmPose pose) {
        switch (pose) {
            case ITEM -> arm.xRot = -0.3F;
            case BLOCK -> arm.setRotation(-0.94F, arm == rightArm ? -0.52F : 0.52F, 0.0F);
            case BOW_AND_ARROW -> arm.setRotation(head.xRot - (float) (Math.PI / 2), head.yRot, 0.0F);
            default -> { }
        }
    }

    /**
     * Vanilla also has crossbow, spyglass and spear-throw poses.
     */
    public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW }
}
