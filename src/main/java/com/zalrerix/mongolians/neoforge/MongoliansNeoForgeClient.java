package com.zalrerix.mongolians.neoforge;

import com.zalrerix.mongolians.client.MongolCivilianRenderer;
import com.zalrerix.mongolians.client.MongolHorseRenderer;
import com.zalrerix.mongolians.client.MongolPrinceRenderer;
import com.zalrerix.mongolians.client.MongolRenderer;
import com.zalrerix.mongolians.client.MongolVillageGolemRenderer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * CLIENT-only, so a dedicated server never loads the renderer classes.
 */
@EventBusSubscriber(modid = "mongolians", value = Dist.CLIENT)
public final class MongoliansNeoForgeClient {
	private MongoliansNeoForgeClient() {}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The raw cast drops the generic check between the holder's entity type and the renderer's
		// type parameter.
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.WARRIOR.get(), context -> new MongolRenderer<>(context, texture("mongol_warrior")));
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.ARCHER.get(), context -> new MongolRenderer<>(context, texture("mongol_archer")));
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.RAIDER.get(), context -> new MongolRenderer<>(context, texture("mongol_raider")));
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.GUARD.get(), context -> new MongolRenderer<>(context, texture("mongol_guard")));
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.GENGHIS.get(), context -> new MongolRenderer<>(context, texture("genghis_khan")));
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.TRADER.get(), context -> new MongolRenderer<>(context, texture("mongol_trader")));
		// The last four types have their own renderer classes. The first six share MongolRenderer
		// and differ only by texture.
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.CIVILIAN.get(), MongolCivilianRenderer::new);
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.VILLAGE_GOLEM.get(), MongolVillageGolemRenderer::new);
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.MONGOL_HORSE.get(), MongolHorseRenderer::new);
		event.registerEntityRenderer((EntityType) MongoliansNeoForge.PRINCE.get(), MongolPrinceRenderer::new);
	}

	/**
	 * For example, "mongol_warrior" gives mongolians:textures/entity/mongol_warrior.png. The name
	 * must match the PNG file name.
	 */
	private static Identifier texture(String name) {
		return Identifier.fromNamespaceAndPath("mongolians", "textures/entity/" + name + ".png");
	}
}
