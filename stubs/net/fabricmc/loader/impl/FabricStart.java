// Stand-in for Fabric's launcher (none is served); written from the mod's calls.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    @SuppressWarnings("unchecked")
    private static void initialize() {
        initialized = true;
        Map<String, Object> mod;
        try (InputStream in = FabricStart.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            mod = (Map<String, Object>) new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> entrypoints = (Map<String, Object>) mod.getOrDefault("entrypoints", Map.of());
        for (Object name : (List<Object>) entrypoints.getOrDefault("main", List.of())) {
            create((String) name, ModInitializer.class).onInitialize();
        }
        for (Object name : (List<Object>) entrypoints.getOrDefault("client", List.of())) {
            create((String) name, ClientModInitializer.class).onInitializeClient();
        }
        System.out.println("[Fabric] Initialized mod " + mod.get("id"));
        CreativeModeTabs.allKeys().forEach(key ->
                CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(new FabricCreativeModeTabOutput(CreativeModeTabs.tab(key))));
        CreativeModeTabs.allKeys().forEach(key -> System.out.println("[Fabric] Creative tab " + key.identifier() + ": "
                + CreativeModeTabs.tab(key).displayItems.size() + " items"));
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

    /** A small JSON reader: objects (ordered maps), arrays, strings, numbers, true/false/null. */
    private static final class Json {
        private final String text;
        private int pos;

        Json(String text) { this.text = text; }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                while (!next('}')) {
                    skip();
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                    next(',');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (pos++; text.charAt(pos) != '"'; pos++) {
                    char ch = text.charAt(pos);
                    if (ch == '\\') {
                        ch = text.charAt(++pos);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
                            pos += 4;
                        } else {
                            ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                        }
                    }
                    out.append(ch);
                }
                pos++;
                return out.toString();
            }
            int start = pos;
            while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
            String word = text.substring(start, pos);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            try {
                return Double.valueOf(word);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad JSON value '" + word + "' at " + start);
            }
        }

        private boolean next(char c) {
            skip();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }
    }
}
