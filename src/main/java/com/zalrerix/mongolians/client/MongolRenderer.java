/*
 * Shared renderer for humanoid mobs. It bakes a player-shaped model, adds an armor layer, returns
 * one fixed texture and overrides arm poses for bows and shields. Subclasses change the texture
 * per entity by overriding createRenderState and getTextureLocation.
 */
package com.zalrerix.mongolians.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MongolRenderer<T extends Mob> extends HumanoidMobRenderer<T, HumanoidRenderState, MongolModel> {
    private final Identifier texture;

    public MongolRenderer(EntityRendererProvider.Context context, Identifier texture) {
        // 0.5F is the shadow radius passed to the base renderer.
        super(context, new MongolModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        this.texture = texture;
        // Armor is baked from the player armor layers with a plain HumanoidModel, so equipment
        // fits the player-shaped body.
        addLayer(new HumanoidArmorLayer<>(this,
                ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, context.getModelSet(), HumanoidModel::new),
                context.getEquipmentRenderer()));
    }

    @Override
    public HumanoidRenderState createRenderState() {
        return new HumanoidRenderState();
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        return texture;
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(T mob, HumanoidArm arm) {
        if (mob.isUsingItem()) {
            // The hand in use is mapped to an arm through the main arm; for example, the off hand
            // of a right-handed mob gives LEFT.
            HumanoidArm usedArm = mob.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? mob.getMainArm()
                    : mob.getMainArm().getOpposite();
            // Only the arm actually holding the in-use item gets a special pose.
            if (usedArm == arm) {
                ItemStack held = mob.getItemHeldByArm(arm);
                if (held.is(Items.BOW)) {
                    return HumanoidModel.ArmPose.BOW_AND_ARROW;
                }
                if (held.is(Items.SHIELD)) {
                    return HumanoidModel.ArmPose.BLOCK;
                }
            }
        }
        // Every other case, including a mob that is not using an item, is left to the base
        // renderer.
        return super.getArmPose(mob, arm);
    }
}
