/*
 * Registers a renderer for each of the ten entity types on the client only. Six humanoid types
 * share MongolRenderer and differ only in the texture built by texture(). The civilian, golem,
 * horse and prince each use their own renderer class.
 */
package com.zalrerix.mongolians.neoforge;

import com.zalrerix.mongolians.client.MongolCivilianRenderer;
import com.zalrerix.mongolians.client.MongolHorseRenderer;
import com.zalrerix.mongolians.client.MongolPrinceRenderer;
import com.zalrerix.mongolians.client.MongolRenderer;
import com.zalrerix.mongolians.client.MongolVillageGolemRenderer;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT means a dedicated server never loads this class or the renderer classes it refers
 * to.
 */
@EventBusSubscriber(modid = "mongolians", value = Dist.CLIENT)
public final class MongoliansNeoForgeClient {
	private MongoliansNeoForgeClient() {}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The factory lambda runs whenever the renderer set is rebuilt. Each run creates a fresh
		// renderer from the supplied context.
		event.registerEntityRenderer(MongoliansNeoForge.WARRIOR.get(), context -> new MongolRenderer<>(context, texture("mongol_warrior")));
		event.registerEntityRenderer(MongoliansNeoForge.ARCHER.get(), context -> new MongolRenderer<>(context, texture("mongol_archer")));
		event.registerEntityRenderer(MongoliansNeoForge.RAIDER.get(), context -> new MongolRenderer<>(context, texture("mongol_raider")));
		event.registerEntityRenderer(MongoliansNeoForge.GUARD.get(), context -> new MongolRenderer<>(context, texture("mongol_guard")));
		event.registerEntityRenderer(MongoliansNeoForge.GENGHIS.get(), context -> new MongolRenderer<>(context, texture("genghis_khan")));
		event.registerEntityRenderer(MongoliansNeoForge.TRADER.get(), context -> new MongolRenderer<>(context, texture("mongol_trader")));
		event.registerEntityRenderer(MongoliansNeoForge.CIVILIAN.get(), MongolCivilianRenderer::new);
		event.registerEntityRenderer(MongoliansNeoForge.VILLAGE_GOLEM.get(), MongolVillageGolemRenderer::new);
		event.registerEntityRenderer(MongoliansNeoForge.MONGOL_HORSE.get(), MongolHorseRenderer::new);
		event.registerEntityRenderer(MongoliansNeoForge.PRINCE.get(), MongolPrinceRenderer::new);
	}

	/**
	 * For example, "mongol_warrior" becomes mongolians:textures/entity/mongol_warrior.png.
	 */
	private static Identifier texture(String name) {
		return Identifier.fromNamespaceAndPath("mongolians", "textures/entity/" + name + ".png");
	}
}
