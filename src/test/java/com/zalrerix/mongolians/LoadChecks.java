/*
 * Holds the start-up checks shared by the loader tests. assertLoaded walks KINDS: it looks up each
 * registered type, creates it, and checks its class, its default attributes, its spawn egg, its
 * renderer and the texture drawn. It then checks the riding height, the registry counts, the
 * creative tabs, the status command and the first invasion cooldown. assertTomlDefaults parses the
 * server config and matches its tables, keys and values against SECTIONS and
 * MongoliansConfig.defaults(). assertLoaded ticks the server 200 times, so later assertions in the
 * same test see that advanced game time.
 */
package com.zalrerix.mongolians;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.zalrerix.mongolians.client.MongolCivilianRenderer;
import com.zalrerix.mongolians.client.MongolHorseRenderer;
import com.zalrerix.mongolians.client.MongolPrinceRenderer;
import com.zalrerix.mongolians.client.MongolRenderer;
import com.zalrerix.mongolians.client.MongolVillageGolemRenderer;
import com.zalrerix.mongolians.config.MongoliansConfig;
import com.zalrerix.mongolians.entity.GenghisKhanEntity;
import com.zalrerix.mongolians.entity.MongolArcherEntity;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;
import com.zalrerix.mongolians.entity.MongolGuardEntity;
import com.zalrerix.mongolians.entity.MongolHorseEntity;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;
import com.zalrerix.mongolians.entity.MongolRaiderEntity;
import com.zalrerix.mongolians.entity.MongolTraderEntity;
import com.zalrerix.mongolians.entity.MongolVillageGolemEntity;
import com.zalrerix.mongolians.entity.MongolWarriorEntity;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/** The checks every loader's start must pass (jobs 1-4), shared by the three loader tests. */
public final class LoadChecks {
    /**
     * name is both the registry path and the prefix of the egg's path. attributes is the entity's
     * own builder, and renderer is the class expected in the dispatcher's map.
     */
    private record Kind(String name, Class<?> type, Supplier<AttributeSupplier.Builder> attributes, Class<?> renderer) {}

    /**
     * The order matters: eggs are collected in this order and must match the mongolians items in
     * the spawn-egg tab exactly. The ten entries also match the counts asserted on the entity and
     * item registries.
     */
    private static final List<Kind> KINDS = List.of(
            new Kind("mongol_warrior", MongolWarriorEntity.class, MongolWarriorEntity::attributes, MongolRenderer.class),
            new Kind("mongol_archer", MongolArcherEntity.class, MongolArcherEntity::attributes, MongolRenderer.class),
            new Kind("mongol_raider", MongolRaiderEntity.class, MongolRaiderEntity::attributes, MongolRenderer.class),
            new Kind("mongol_guard", MongolGuardEntity.class, MongolGuardEntity::attributes, MongolRenderer.class),
            new Kind("genghis_khan", GenghisKhanEntity.class, GenghisKhanEntity::attributes, MongolRenderer.class),
            new Kind("mongol_trader", MongolTraderEntity.class, MongolTraderEntity::attributes, MongolRenderer.class),
            new Kind("mongol_civilian", MongolCivilianEntity.class, MongolCivilianEntity::attributes, MongolCivilianRenderer.class),
            new Kind("mongol_village_golem", MongolVillageGolemEntity.class, MongolVillageGolemEntity::attributes,
                    MongolVillageGolemRenderer.class),
            new Kind("mongol_horse", MongolHorseEntity.class, MongolHorseEntity::attributes, MongolHorseRenderer.class),
            new Kind("mongol_prince", MongolPrinceEntity.class, MongolPrinceEntity::attributes, MongolPrinceRenderer.class));

    /** The sections of mongolians-server.toml; "" is the top level. */
    public static final Map<String, List<String>> SECTIONS = new LinkedHashMap<>();

    static {
        // Each list must match its TOML table of the same name, both in count and key by key. Each
        // key must also be a public field of MongoliansConfig, because the check reads it by
        // reflection.
        SECTIONS.put("invasions", List.of("enableInvasions", "enableHomeInvasions", "enableVillageInvasions", "minInvasionCooldown",
                "maxInvasionCooldown", "maxInvasionSize", "allowGenghisRespawn", "announceInvasions", "mountedGenghisChance",
                "mountedSoldierChance"));
        SECTIONS.put("villages", List.of("enableOccupiedVillages", "enablePeacefulMongolVillages", "enablePeacefulVillageGolems",
                "occupiedVillageChance", "peacefulMongolVillageChance", "announcePeacefulVillages", "mongolsAttackVillagers",
                "mongolsAttackIronGolems"));
        SECTIONS.put("traders", List.of("enableMongolTraders", "minTraderCooldown", "maxTraderCooldown", "announceTraders"));
        // The empty-name section lists keys stored at the file's top level rather than in a table.
        SECTIONS.put("", List.of("debugLogging"));
    }

    private LoadChecks() {}

    /**
     * The 10 types (right class, own attributes, renderer with its texture), the horse's seat, their 10 eggs in the
     * spawn-egg tab in the written order and in no other tab, the command and the END-of-tick logic (first sighting sets
     * the cooldown at game time 200). Call right after the server started.
     */
    public static void assertLoaded(TestServer t) {
        // A fresh dispatcher's map from entity type to renderer; each kind's renderer is looked up
        // in it below.
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new EntityRenderDispatcher().getRenderers();
        List<ItemStack> eggs = new ArrayList<>();
        for (Kind kind : KINDS) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id(kind.name));
            // One instance serves both the class check and the render that reports the texture.
            Entity entity = type.create(t.level(), EntitySpawnReason.COMMAND);
            assertSame(kind.type, entity.getClass(), kind.name);
            // Only base values are compared, so the builder and the registration must add the same
            // attributes with the same numbers.
            assertEquals(kind.attributes.get().build().baseValues(), DefaultAttributes.getSupplier(type).baseValues(), kind.name);
            // The egg id is the kind's name plus "_spawn_egg". The cast throws if that item is not
            // a SpawnEggItem.
            SpawnEggItem egg = (SpawnEggItem) BuiltInRegistries.ITEM.getValue(id(kind.name + "_spawn_egg"));
            assertSame(type, egg.getType(), kind.name);
            eggs.add(new ItemStack(egg));
            EntityRenderer<?, ?> renderer = renderers.get(type);
            assertInstanceOf(kind.renderer, renderer, kind.name);
            String texture = render(renderer, entity);
            // The horse draws a vanilla coat, so only the folder is checked. The prince adds a
            // variant suffix, so only "mongol_prince_" is required. Every other kind must start
            // with "<name>.png", so a freshly created civilian must draw the plain texture, not
            // "mongol_civilian_hands_red.png".
            String expected = kind.name.equals("mongol_horse") ? "minecraft:textures/entity/horse/"
                    : "mongolians:textures/entity/" + kind.name + (kind.name.equals("mongol_prince") ? "_" : ".png");
            assertTrue(texture.startsWith(expected), kind.name + " drawn with " + texture);
        }
        Entity horse = BuiltInRegistries.ENTITY_TYPE.getValue(id("mongol_horse")).create(t.level(), EntitySpawnReason.COMMAND);
        Entity rider = BuiltInRegistries.ENTITY_TYPE.getValue(id("mongol_warrior")).create(t.level(), EntitySpawnReason.COMMAND);
        // Riding is forced with true, and the result must be true before the seat height is
        // measured.
        assertTrue(rider.startRiding(horse, true));
        assertEquals(0.84375, rider.getY() - horse.getY(), 1e-6, "a soldier's seat on the horse");
        // Exactly ten ids in the mongolians namespace, so adding an entity or item means adding a
        // KINDS entry as well.
        assertEquals(10, mongolians(BuiltInRegistries.ENTITY_TYPE.keySet()).size());
        assertEquals(10, mongolians(BuiltInRegistries.ITEM.keySet()).size());
        // The spawn-egg tab must list the mongolian eggs in KINDS order, and every other tab must
        // list none.
        for (var key : CreativeModeTabs.allKeys()) {
            List<String> shown = CreativeModeTabs.tab(key).displayItems.stream()
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList();
            assertEquals(key == CreativeModeTabs.SPAWN_EGGS ? eggs.stream()
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList() : List.of(),
                    mongolians(shown), key.toString());
        }
        assertEquals(1, t.runAsPlayer("mongolians status"));
        // At game time 199 the cooldown is still unset (0). The tick that reaches 200 is the first
        // sighting.
        t.tick(199);
        assertEquals(0L, t.data().player(t.player.getUUID()).nextInvasionTick);
        t.tick(1);
        long next = t.data().player(t.player.getUUID()).nextInvasionTick;
        // The delay lies between 72000 and 168000 ticks and is added to 200. For example, a
        // 100000-tick draw gives 100200.
        assertTrue(next >= 200 + 72_000 && next <= 200 + 168_000, "first-sighting cooldown " + next);
    }

    /** mongolians-server.toml holds exactly the sections and keys above, each at its default. */
    public static void assertTomlDefaults(Path file) throws Exception {
        Config toml;
        try (Reader reader = Files.newBufferedReader(file)) {
            // Parsed with night-config, independent of whatever code writes the file.
            toml = new TomlParser().parse(reader);
        }
        MongoliansConfig defaults = MongoliansConfig.defaults();
        List<String> top = new ArrayList<>(SECTIONS.keySet().stream().filter(s -> !s.isEmpty()).toList());
        top.addAll(SECTIONS.get(""));
        // Table names plus top-level keys, both sides sorted, so the order in the file does not
        // matter but extra or missing entries fail.
        assertEquals(top.stream().sorted().toList(), toml.valueMap().keySet().stream().sorted().toList());
        for (var section : SECTIONS.entrySet()) {
            Config values = section.getKey().isEmpty() ? toml : toml.get(section.getKey());
            // Inside a table, an equal count together with the per-key checks rules out extra
            // keys. The top level is already covered by the sorted comparison above.
            if (values != toml) assertEquals(section.getValue().size(), values.size(), section.getKey());
            for (String key : section.getValue()) {
                // The comparison uses equals, so the boxed type read from the file must equal the
                // field's boxed value. For example, Integer 5 is not equal to Long 5.
                assertEquals(MongoliansConfig.class.getField(key).get(defaults), values.get(key), key);
            }
        }
    }

    /**
     * Raw types let any renderer be paired with any entity without matching the renderer's generic
     * parameters.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String render(EntityRenderer renderer, Entity entity) {
        return EntityRenderDispatcher.render(renderer, entity);
    }

    /**
     * Keeps, in their original order, only the ids whose string form starts with "mongolians:". It
     * serves both registry key sets and the tab item strings.
     */
    private static List<String> mongolians(Iterable<?> ids) {
        List<String> out = new ArrayList<>();
        ids.forEach(id -> { if (id.toString().startsWith("mongolians:")) out.add(id.toString()); });
        return out;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("mongolians", path);
    }
}
