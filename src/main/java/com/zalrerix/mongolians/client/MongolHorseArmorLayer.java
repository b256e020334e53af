/*
 * Draws horse armor over a MongolHorseEntity as an extra render layer. It reads the stack that
 * horse.m_30722_() returns and does nothing unless that stack holds a HorseArmorItem. Otherwise it
 * prepares its own HorseModel with this frame's animation values, then draws it with a buffer
 * chosen per armor item. Dyeable armor is tinted by unpacking its packed color into red, green and
 * blue fractions, and all other armor is drawn at plain white.
 */
package com.zalrerix.mongolians.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalrerix.mongolians.entity.MongolHorseEntity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.DyeableHorseArmorItem;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.ItemStack;

final class MongolHorseArmorLayer
        extends RenderLayer<MongolHorseEntity, HorseModel<MongolHorseEntity>> {
    /**
     * A separate model instance is built once in the constructor, so each frame only re-poses it
     * instead of creating a new model.
     */
    private final HorseModel<MongolHorseEntity> armorModel;

    MongolHorseArmorLayer(
            RenderLayerParent<MongolHorseEntity, HorseModel<MongolHorseEntity>> parent,
            EntityModelSet modelSet) {
        super(parent);
        armorModel = new HorseModel<>(
                modelSet.m_171103_(ModelLayers.f_171187_));
    }

    @Override
    public void m_6494_(
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight,
            MongolHorseEntity horse,
            float limbSwing,
            float limbSwingAmount,
            float partialTicks,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        ItemStack stack = horse.m_30722_();
        // An empty or non-armor stack ends the call here, so nothing is drawn and armorModel keeps
        // its old state. The pattern variable also supplies the armor item used for the tint and
        // the buffer below.
        if (!(stack.m_41720_() instanceof HorseArmorItem armor)) {
            return;
        }
        // These three calls run before any vertices are written. Because armorModel is a
        // long-lived field, drawing without them would reuse whatever pose the previous call left
        // on it.
        m_117386_().m_102624_(armorModel);
        armorModel.m_6839_(
                horse, limbSwing, limbSwingAmount, partialTicks);
        armorModel.m_6973_(
                horse,
                limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // White is the default, so undyed armor keeps its texture colors unchanged.
        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        if (armor instanceof DyeableHorseArmorItem dyeable) {
            int color = dyeable.m_41121_(stack);
            // Each channel is one byte of the packed int divided by 255. For example, 16744448
            // (0xFF8000) gives red 1.0, green 128/255 ≈ 0.502 and blue 0.0.
            red = ((color >> 16) & 255) / 255.0F;
            green = ((color >> 8) & 255) / 255.0F;
            blue = (color & 255) / 255.0F;
        }
        VertexConsumer consumer = buffers.m_6299_(
                RenderType.m_110458_(armor.m_41367_()));
        // Alpha is fixed at 1.0, so armor is always drawn fully opaque.
        armorModel.m_7695_(
                pose,
                consumer,
                packedLight,
                OverlayTexture.f_118083_,
                red,
                green,
                blue,
                1.0F);
    }
}
