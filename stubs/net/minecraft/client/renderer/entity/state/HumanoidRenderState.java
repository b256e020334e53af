// Stand-in for Minecraft's HumanoidRenderState (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public ItemStack headEquipment = ItemStack.EMPTY, chestEquipment = ItemStack.EMPTY, legsEquipment = ItemStack.EMPTY, feetEquipment = ItemStack.EMPTY;

    @Override
    public String pose() {
        return super.pose() + " arms=" + rightArmPose.name().toLowerCase() + "/" + leftArmPose.name().toLowerCase()
                + (headEquipment.isEmpty() ? "" : " head=" + headEquipment.getItem());
    }
}
