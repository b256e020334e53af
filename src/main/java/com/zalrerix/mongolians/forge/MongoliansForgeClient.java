package com.zalrerix.mongolians.forge;

import com.zalrerix.mongolians.client.MongolHorseRenderer;
import com.zalrerix.mongolians.client.MongolRenderer;
import com.zalrerix.mongolians.client.MongolVillageGolemRenderer;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renderer registration fires on the mod event bus. Dist.CLIENT keeps this class out of dedicated
 * servers, where the renderer classes do not exist.
 */
@Mod.EventBusSubscriber(modid = "mongolians", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MongoliansForgeClient {
    /**
     * This class only holds static event handlers.
     */
    private MongoliansForgeClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MongoliansForge.WARRIOR.get(), context -> new MongolRenderer<>(context, texture("mongol_warrior")));
        event.registerEntityRenderer(MongoliansForge.ARCHER.get(), context -> new MongolRenderer<>(context, texture("mongol_archer")));
        event.registerEntityRenderer(MongoliansForge.RAIDER.get(), context -> new MongolRenderer<>(context, texture("mongol_raider")));
        event.registerEntityRenderer(MongoliansForge.GUARD.get(), context -> new MongolRenderer<>(context, texture("mongol_guard")));
        event.registerEntityRenderer(MongoliansForge.GENGHIS.get(), context -> new MongolRenderer<>(context, texture("genghis_khan")));
        event.registerEntityRenderer(MongoliansForge.TRADER.get(), context -> new MongolRenderer<>(context, texture("mongol_trader")));
        event.registerEntityRenderer(MongoliansForge.CIVILIAN.get(), context -> new MongolRenderer<>(context, texture("mongol_civilian")));
        event.registerEntityRenderer(MongoliansForge.VILLAGE_GOLEM.get(), MongolVillageGolemRenderer::new);
        event.registerEntityRenderer(MongoliansForge.MONGOL_HORSE.get(), MongolHorseRenderer::new);
        // The prince texture is chosen per entity on every render, from its variant's serialized
        // name. A variant named "x" resolves to mongolians:textures/entity/mongol_prince_x.png.
        event.registerEntityRenderer(MongoliansForge.PRINCE.get(), context -> new MongolRenderer<>(context, MongoliansForgeClient::princeTexture));
    }

    private static ResourceLocation texture(String name) {
        // "mongol_archer" becomes mongolians:textures/entity/mongol_archer.png. Names must be
        // valid lowercase resource paths, or ResourceLocation throws.
        return new ResourceLocation("mongolians", "textures/entity/" + name + ".png");
    }

    private static ResourceLocation princeTexture(MongolPrinceEntity prince) {
        return texture("mongol_prince_" + prince.getVariant().serializedName());
    }
}
