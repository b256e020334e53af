// Stand-in for Minecraft's HumanoidArmorLayer (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Worn head, chest, legs and feet items, each over its own humanoid armour model posed like the wearer. */
public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>> extends RenderLayer<S, M> {
    private final ArmorModelSet<A> modelSet;

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, ArmorModelSet<A> modelSet, EquipmentLayerRenderer equipmentRenderer) {
        super(renderer);
        this.modelSet = modelSet;
    }

    @Override
    public void render(S state) {
        renderPiece(state.headEquipment, EquipmentSlot.HEAD, state);
        renderPiece(state.chestEquipment, EquipmentSlot.CHEST, state);
        renderPiece(state.legsEquipment, EquipmentSlot.LEGS, state);
        renderPiece(state.feetEquipment, EquipmentSlot.FEET, state);
    }

    private void renderPiece(ItemStack item, EquipmentSlot slot, S state) {
        if (!item.isEmpty()) modelSet.get(slot).setupAnim(state);
    }
}
