// Stand-in for Forge's launcher (none is served); written from the mod's calls.
package net.minecraftforge.fml;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import net.neoforged.fml.NeoForgeStart;

/** Loads the mod named in META-INF/mods.toml, then runs the dedicated server: args = world folder, player name. */
public final class ForgeStart {
    private ForgeStart() {}

    public static void main(String[] args) {
        if (args.length < 2) throw new IllegalArgumentException("Usage: ForgeStart <world folder> <player name>");
        load(Path.of(args[0])).runDedicated(args[1]);
    }

    /** The loading steps: returns a server with the loader's hooks attached, ready for start(). */
    public static MinecraftServer load(Path world) {
        String modId = NeoForgeStart.modId("META-INF/mods.toml");
        List<Class<?>> classes = NeoForgeStart.modClasses("META-INF/mods.toml");
        IEventBus modBus = new EventBus(true);
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, modBus);
        Class<?> modClass = NeoForgeStart.modClass(classes, type -> {
            Mod mod = type.getAnnotation(Mod.class);
            return mod == null ? null : mod.value();
        }, modId);
        FMLJavaModLoadingContext.setActive(context);
        try {
            var constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e);
        } finally {
            FMLJavaModLoadingContext.setActive(null);
        }
        System.out.println("[Forge] Constructed mod " + modId + " (" + modClass.getName() + ")");
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Only subscribers that list Dist.CLIENT are registered, even though the run that
            // follows is a dedicated server; Forge's loader instead compares the listed sides with
            // the side it is actually running on.
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new EntityAttributeCreationEvent());
        CreativeModeTabs.allKeys().forEach(key -> modBus.post(new BuildCreativeModeTabContentsEvent(key)));
        NeoForgeStart.printTabs("Forge");
        modBus.post(new EntityRenderersEvent.RegisterRenderers());

        MinecraftServer server = new MinecraftServer(world);
        server.startingHooks.add(0, s -> context.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER)
                .forEach(c -> NeoForgeStart.loadServerConfig("Forge", s, c.getFileName(), c.getSpec()::load)));
        server.commandHooks.add(dispatcher -> MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher)));
        server.tickStartHooks.add(s -> MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, s)));
        server.tickEndHooks.add(s -> MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, s)));
        EntityRenderDispatcher.attach(server);
        return server;
    }
}
