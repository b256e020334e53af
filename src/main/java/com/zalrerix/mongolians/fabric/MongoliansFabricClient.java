/*
 * Client-only entry point that binds a renderer factory to each entity type declared on
 * MongoliansFabric. The six humanoid types share MongolRenderer and differ only in the texture
 * passed in, while civilian, village golem, horse and prince use their own renderer classes.
 * Reading those fields initializes MongoliansFabric if that has not already happened.
 */
package com.zalrerix.mongolians.fabric;

import com.zalrerix.mongolians.client.MongolCivilianRenderer;
import com.zalrerix.mongolians.client.MongolHorseRenderer;
import com.zalrerix.mongolians.client.MongolPrinceRenderer;
import com.zalrerix.mongolians.client.MongolRenderer;
import com.zalrerix.mongolians.client.MongolVillageGolemRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.resources.Identifier;

public final class MongoliansFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // The lambdas are factories that are called later with a renderer context, not at
        // registration time.
        EntityRendererRegistry.register(MongoliansFabric.WARRIOR,
                context -> new MongolRenderer<>(context, texture("mongol_warrior")));
        EntityRendererRegistry.register(MongoliansFabric.ARCHER,
                context -> new MongolRenderer<>(context, texture("mongol_archer")));
        EntityRendererRegistry.register(MongoliansFabric.RAIDER,
                context -> new MongolRenderer<>(context, texture("mongol_raider")));
        EntityRendererRegistry.register(MongoliansFabric.GUARD,
                context -> new MongolRenderer<>(context, texture("mongol_guard")));
        EntityRendererRegistry.register(MongoliansFabric.GENGHIS,
                context -> new MongolRenderer<>(context, texture("genghis_khan")));
        EntityRendererRegistry.register(MongoliansFabric.TRADER,
                context -> new MongolRenderer<>(context, texture("mongol_trader")));
        EntityRendererRegistry.register(MongoliansFabric.CIVILIAN, MongolCivilianRenderer::new);
        EntityRendererRegistry.register(MongoliansFabric.VILLAGE_GOLEM, MongolVillageGolemRenderer::new);
        EntityRendererRegistry.register(MongoliansFabric.MONGOL_HORSE, MongolHorseRenderer::new);
        EntityRendererRegistry.register(MongoliansFabric.PRINCE, MongolPrinceRenderer::new);
    }

    private static Identifier texture(String name) {
        // For example, texture("mongol_warrior") gives
        // mongolians:textures/entity/mongol_warrior.png, so each name must match a png under that
        // folder.
        return Identifier.fromNamespaceAndPath("mongolians", "textures/entity/" + name + ".png");
    }
}
