// Stand-in for Fabric's launcher (none is served); written from the mod's calls.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.fml.NeoForgeStart;

/** Loads the mod described by fabric.mod.json, then runs the dedicated server: args = world folder, player name. */
public final class FabricStart {
    private FabricStart() {}

    public static void main(String[] args) {
        if (args.length < 2) throw new IllegalArgumentException("Usage: FabricStart <world folder> <player name>");
        load(Path.of(args[0])).runDedicated(args[1]);
    }

    /** The loading steps: returns a server with the Fabric events attached, ready for start(). */
    public static MinecraftServer load(Path world) {
        // The game initializes the mod once per launch; a later load in the same JVM only makes a new server.
        if (!initialized) initialize();
        return server(world);
    }

    private static boolean initialized;

    private static void initialize() {
        initialized = true;
        JsonObject mod;
        try (InputStream in = FabricStart.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
        for (JsonElement name : entrypoints.has("main") ? entrypoints.getAsJsonArray("main") : new JsonArray()) {
            // Fabric also accepts an entrypoint given as an object with "value" and "adapter", or
            // as Class::member; this stub reads only plain class names and builds them through a
            // no-argument constructor.
            create(name.getAsString(), ModInitializer.class).onInitialize();
        }
        // Fabric runs "client" entrypoints only on a physical client and "server" ones only on a
        // dedicated server; this stub runs "client" ones on its dedicated server and never reads
        // "server".
        for (JsonElement name : entrypoints.has("client") ? entrypoints.getAsJsonArray("client") : new JsonArray()) {
            create(name.getAsString(), ClientModInitializer.class).onInitializeClient();
        }
        System.out.println("[Fabric] Initialized mod " + mod.get("id").getAsString());
        CreativeModeTabs.allKeys().forEach(key ->
                CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(new FabricCreativeModeTabOutput(CreativeModeTabs.tab(key))));
        NeoForgeStart.printTabs("Fabric");
    }

    private static MinecraftServer server(Path world) {
        MinecraftServer server = new MinecraftServer(world);
        CommandBuildContext buildContext = new CommandBuildContext() { };
        server.startingHooks.add(s -> ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(s));
        server.commandHooks.add(dispatcher -> CommandRegistrationCallback.EVENT.invoker().register(dispatcher, buildContext, Commands.CommandSelection.DEDICATED));
        server.tickEndHooks.add(s -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(s));
        EntityRenderDispatcher.attach(server);
        return server;
    }

    private static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className + " as " + type.getSimpleName(), e);
        }
    }
}
