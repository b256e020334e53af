/*
 * Draws the village golem with the standard iron golem renderer and model, changing only the
 * texture.
 */
package com.zalrerix.mongolians.client;

import static com.zalrerix.mongolians.Mongolians.MOD_ID;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.client.renderer.entity.state.IronGolemRenderState;
import net.minecraft.resources.Identifier;

public final class MongolVillageGolemRenderer extends IronGolemRenderer {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath(MOD_ID, "textures/entity/mongol_village_golem.png");

    public MongolVillageGolemRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public Identifier getTextureLocation(IronGolemRenderState state) {
        return TEXTURE;
    }
}
