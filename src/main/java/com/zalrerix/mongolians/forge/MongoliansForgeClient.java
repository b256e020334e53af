/*
 * Registers how the mod's entities are drawn, and runs only on the client through Forge's mod
 * event bus. Six entity types share the generic MongolRenderer and differ only by the texture path
 * that texture() builds from a short name. The other four get their own renderer classes. Each
 * registry entry is read with get() inside the event handler, so those entries must already be
 * registered when the event fires.
 */
package com.zalrerix.mongolians.forge;

import com.zalrerix.mongolians.client.MongolCivilianRenderer;
import com.zalrerix.mongolians.client.MongolHorseRenderer;
import com.zalrerix.mongolians.client.MongolPrinceRenderer;
import com.zalrerix.mongolians.client.MongolRenderer;
import com.zalrerix.mongolians.client.MongolVillageGolemRenderer;

import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this subscriber from loading on a dedicated server, where client rendering
 * classes are absent.
 */
@Mod.EventBusSubscriber(modid = "mongolians", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MongoliansForgeClient {
    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private MongoliansForgeClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each lambda is a factory that the game calls with a renderer context, so texture() runs
        // on every call rather than once here.
        event.registerEntityRenderer(MongoliansForge.WARRIOR.get(), context -> new MongolRenderer<>(context, texture("mongol_warrior")));
        event.registerEntityRenderer(MongoliansForge.ARCHER.get(), context -> new MongolRenderer<>(context, texture("mongol_archer")));
        event.registerEntityRenderer(MongoliansForge.RAIDER.get(), context -> new MongolRenderer<>(context, texture("mongol_raider")));
        event.registerEntityRenderer(MongoliansForge.GUARD.get(), context -> new MongolRenderer<>(context, texture("mongol_guard")));
        event.registerEntityRenderer(MongoliansForge.GENGHIS.get(), context -> new MongolRenderer<>(context, texture("genghis_khan")));
        event.registerEntityRenderer(MongoliansForge.TRADER.get(), context -> new MongolRenderer<>(context, texture("mongol_trader")));
        // These constructor references fit the factory because they take only the context, so no
        // texture is passed in this class.
        event.registerEntityRenderer(MongoliansForge.CIVILIAN.get(), MongolCivilianRenderer::new);
        event.registerEntityRenderer(MongoliansForge.VILLAGE_GOLEM.get(), MongolVillageGolemRenderer::new);
        event.registerEntityRenderer(MongoliansForge.MONGOL_HORSE.get(), MongolHorseRenderer::new);
        event.registerEntityRenderer(MongoliansForge.PRINCE.get(), MongolPrinceRenderer::new);
    }

    private static Identifier texture(String name) {
        // "mongol_archer" becomes mongolians:textures/entity/mongol_archer.png. Names must be
        // valid lowercase resource paths, or Identifier throws.
        return Identifier.fromNamespaceAndPath("mongolians", "textures/entity/" + name + ".png");
    }
}
