// Stand-in for Minecraft's IronGolemRenderer (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.golem.IronGolem;

public class IronGolemRenderer extends LivingEntityRenderer<IronGolem, IronGolemRenderState, IronGolemModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/iron_golem/iron_golem.png");

    /**
     * Minecraft's renderer also adds its crackiness and flower layers here; this stub adds no
     * layer, so only the model is posed.
     */
    public IronGolemRenderer(EntityRendererProvider.Context context) {
        super(context, new IronGolemModel(context.bakeLayer(ModelLayers.IRON_GOLEM)), 0.7F);
    }

    @Override
    public IronGolemRenderState createRenderState() { return new IronGolemRenderState(); }

    @Override
    public void extractRenderState(IronGolem golem, IronGolemRenderState state, float partialTick) {
        super.extractRenderState(golem, state, partialTick);
        float health = golem.getHealth() / golem.getMaxHealth();
        state.crackiness = health < 0.25F ? "high" : health < 0.5F ? "medium" : health < 0.75F ? "low" : "none";
    }

    @Override
    public Identifier getTextureLocation(IronGolemRenderState state) { return TEXTURE; }
}
