// Stand-in for NeoForge's launcher (none is served); written from the mod's calls.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Loads the mod named in META-INF/neoforge.mods.toml, then runs the dedicated server: args = world folder, player name. */
public final class NeoForgeStart {
    private NeoForgeStart() {}

    public static void main(String[] args) {
        if (args.length < 2) throw new IllegalArgumentException("Usage: NeoForgeStart <world folder> <player name>");
        load(Path.of(args[0])).runDedicated(args[1]);
    }

    /** The loading steps: returns a server with the loader's hooks attached, ready for start(). */
    public static MinecraftServer load(Path world) {
        String modId = modId("META-INF/neoforge.mods.toml");
        List<Class<?>> classes = modClasses("META-INF/neoforge.mods.toml");
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId);
        Class<?> modClass = modClass(classes, type -> {
            Mod mod = type.getAnnotation(Mod.class);
            return mod == null ? null : mod.value();
        }, modId);
        construct(modClass, modBus, container);
        System.out.println("[NeoForge] Constructed mod " + modId + " (" + modClass.getName() + ")");
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Only subscribers that list Dist.CLIENT are registered, even though a dedicated
            // server runs afterwards; NeoForge's loader instead compares the listed sides with the
            // side it is actually running on.
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                subscribe(type, modBus);
            }
        }
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new EntityAttributeCreationEvent());
        CreativeModeTabs.allKeys().forEach(key -> modBus.post(new BuildCreativeModeTabContentsEvent(key)));
        printTabs("NeoForge");
        modBus.post(new EntityRenderersEvent.RegisterRenderers());

        MinecraftServer server = new MinecraftServer(world);
        server.startingHooks.add(0, s -> container.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER)
                .forEach(c -> loadServerConfig("NeoForge", s, c.getFileName(), c.getSpec()::load)));
        server.commandHooks.add(dispatcher -> NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher)));
        server.tickStartHooks.add(s -> NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(s)));
        server.tickEndHooks.add(s -> NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(s)));
        EntityRenderDispatcher.attach(server);
        return server;
    }

    /** Passes the constructor what its parameters ask for: the mod bus, the mod's container, the side. */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
        // A Dist parameter always receives Dist.CLIENT, even for the dedicated server run, whereas
        // NeoForge passes the side it is running on.
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? modBus
                : type == ModContainer.class ? container : type == Dist.class ? Dist.CLIENT : unsupported(modClass, type)).toArray();
        try {
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e);
        }
    }

    private static Object unsupported(Class<?> modClass, Class<?> type) {
        throw new IllegalStateException(modClass.getName() + ": unsupported constructor parameter " + type.getName());
    }

    /** Each static @SubscribeEvent method goes on the mod bus for a mod-bus event, else on NeoForge.EVENT_BUS. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must be static and take one event");
            }
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(params[0]) ? modBus : NeoForge.EVENT_BUS;
            // Each listener gets NORMAL priority and never receives cancelled events, unlike
            // NeoForge, which takes both from the priority and receiveCanceled elements of
            // @SubscribeEvent.
            bus.addListener(EventPriority.NORMAL, false, (Class) params[0], event -> invoke(method, event));
        }
    }

    private static void invoke(Method method, Object event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Shared with the Forge start.

    /** The modId of the first [[mods]] entry of the TOML descriptor on the classpath. */
    public static String modId(String descriptor) {
        URL url = NeoForgeStart.class.getClassLoader().getResource(descriptor);
        if (url == null) throw new IllegalStateException(descriptor + " is not on the classpath");
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            if (mods == null || mods.isEmpty() || !(mods.get(0).get("modId") instanceof String id)) {
                throw new IllegalStateException(descriptor + " names no [[mods]] modId");
            }
            return id;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every class in the classpath root (folder or jar) that holds the descriptor, loaded without initialising it. */
    public static List<Class<?>> modClasses(String descriptor) {
        ClassLoader loader = NeoForgeStart.class.getClassLoader();
        try {
            URI uri = loader.getResource(descriptor).toURI();
            Path file;
            if ("jar".equals(uri.getScheme())) {
                try {
                    file = FileSystems.newFileSystem(uri, Map.of()).getPath(descriptor);
                } catch (FileSystemAlreadyExistsException e) {
                    file = FileSystems.getFileSystem(uri).getPath(descriptor);
                }
            } else {
                file = Path.of(uri);
            }
            Path root = file;
            for (int i = descriptor.split("/").length; i > 0; i--) root = root.getParent();
            List<Class<?>> classes = new ArrayList<>();
            Path base = root;
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path path : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = base.relativize(path).toString().replace(path.getFileSystem().getSeparator(), ".");
                    name = name.substring(0, name.length() - ".class".length());
                    if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
                    try {
                        classes.add(Class.forName(name, false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // a class whose dependencies are absent cannot be a mod entry point here
                    }
                }
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | NullPointerException e) {
            throw new IllegalStateException(descriptor + " is not on the classpath", e);
        }
    }

    /** The one class whose @Mod id is modId. */
    public static Class<?> modClass(List<Class<?>> classes, Function<Class<?>, String> modIdOf, String modId) {
        List<Class<?>> found = classes.stream().filter(type -> modId.equals(modIdOf.apply(type))).toList();
        if (found.size() != 1) throw new IllegalStateException("Expected one @Mod(\"" + modId + "\") class, found " + found);
        return found.get(0);
    }

    /** Loads <world>/serverconfig/<file> through the spec, reporting what was written. */
    public static void loadServerConfig(String loader, MinecraftServer server, String fileName, Function<Path, List<String>> load) {
        List<String> fixes = load.apply(server.getWorldPath().resolve("serverconfig").resolve(fileName));
        System.out.println("[" + loader + "] Loaded serverconfig/" + fileName + (fixes.isEmpty() ? "" : " (written: " + String.join("; ", fixes) + ")"));
    }

    public static void printTabs(String loader) {
        CreativeModeTabs.allKeys().forEach(key -> System.out.println("[" + loader + "] Creative tab " + key.identifier() + ": "
                + CreativeModeTabs.tab(key).displayItems.stream().map(stack -> String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()))).toList()));
    }
}
