// Stand-in for Minecraft's VillagerType (none is served); written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import java.util.LinkedHashMap;
import java.util.Map;

/** The biome look of a villager (plains, desert, ...). */
public final class VillagerType {
    private static final Map<String, VillagerType> BY_NAME = new LinkedHashMap<>();
    public static final VillagerType DESERT = register("desert");
    public static final VillagerType JUNGLE = register("jungle");
    public static final VillagerType PLAINS = register("plains");
    public static final VillagerType SAVANNA = register("savanna");
    public static final VillagerType SNOW = register("snow");
    public static final VillagerType SWAMP = register("swamp");
    public static final VillagerType TAIGA = register("taiga");

    private final String name;

    private VillagerType(String name) { this.name = name; }

    private static VillagerType register(String name) {
        VillagerType type = new VillagerType(name);
        BY_NAME.put(name, type);
        return type;
    }

    public String getName() { return name; }

    /** The type of this name (with or without "minecraft:"), or PLAINS. */
    public static VillagerType byName(String name) {
        VillagerType type = BY_NAME.get(name.startsWith("minecraft:") ? name.substring(10) : name);
        return type == null ? PLAINS : type;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
