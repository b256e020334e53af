// Stand-in for Minecraft's HorseRenderer (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.equine.Horse;

/** The horse model with the coat texture of the horse's variant; its markings, saddle and body armour show in the pose. */
public class HorseRenderer extends LivingEntityRenderer<Horse, HorseRenderState, HorseModel> {
    public HorseRenderer(EntityRendererProvider.Context context) {
        super(context, new HorseModel(context.bakeLayer(ModelLayers.HORSE)), 0.75F);
    }

    @Override
    public HorseRenderState createRenderState() { return new HorseRenderState(); }

    @Override
    public void extractRenderState(Horse horse, HorseRenderState state, float partialTick) {
        super.extractRenderState(horse, state, partialTick);
        state.variant = horse.getVariant();
        state.markings = horse.getMarkings();
        state.isSaddled = !horse.getItemBySlot(EquipmentSlot.SADDLE).isEmpty();
        state.bodyArmorItem = horse.getItemBySlot(EquipmentSlot.BODY);
        state.isRidden = horse.isVehicle();
    }

    @Override
    public Identifier getTextureLocation(HorseRenderState state) {
        return Identifier.withDefaultNamespace("textures/entity/horse/horse_" + state.variant.name().toLowerCase().replace("_", "") + ".png");
    }
}
