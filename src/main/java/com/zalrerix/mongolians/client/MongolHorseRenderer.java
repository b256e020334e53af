package com.zalrerix.mongolians.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HorseRenderer;

/**
 * Reuses vanilla horse rendering unchanged. The model, the coat and markings textures, the saddle
 * and the body armour all come from the horse the entity is.
 */
public final class MongolHorseRenderer extends HorseRenderer {
    public MongolHorseRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
