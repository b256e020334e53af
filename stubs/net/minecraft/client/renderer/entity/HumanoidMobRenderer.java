// Stand-in for Minecraft's HumanoidMobRenderer (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>> extends LivingEntityRenderer<T, S, M> {
    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public void extractRenderState(T mob, S state, float partialTick) {
        super.extractRenderState(mob, state, partialTick);
        state.rightArmPose = getArmPose(mob, HumanoidArm.RIGHT);
        state.leftArmPose = getArmPose(mob, HumanoidArm.LEFT);
        state.headEquipment = mob.getItemBySlot(EquipmentSlot.HEAD);
        state.chestEquipment = mob.getItemBySlot(EquipmentSlot.CHEST);
        state.legsEquipment = mob.getItemBySlot(EquipmentSlot.LEGS);
        state.feetEquipment = mob.getItemBySlot(EquipmentSlot.FEET);
    }

    /** An arm holding something holds it out; an empty arm hangs. */
    protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm arm) {
        return mob.getItemHeldByArm(arm).isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
    }
}
