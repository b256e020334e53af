// Stand-in for Minecraft's BuiltinStructures (none is served); written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The village types `place structure` can build, registered under minecraft:village_<type>. */
public final class BuiltinStructures {
    public static final ResourceKey<Structure> VILLAGE_PLAINS = village("plains", Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.OAK_PLANKS, Blocks.COBBLESTONE, Blocks.OAK_PLANKS);
    public static final ResourceKey<Structure> VILLAGE_DESERT = village("desert", Blocks.SAND, Blocks.SANDSTONE, Blocks.SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.SMOOTH_SANDSTONE);
    public static final ResourceKey<Structure> VILLAGE_SAVANNA = village("savanna", Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.ACACIA_PLANKS, Blocks.COBBLESTONE, Blocks.ACACIA_PLANKS);
    public static final ResourceKey<Structure> VILLAGE_TAIGA = village("taiga", Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.SPRUCE_PLANKS, Blocks.COBBLESTONE, Blocks.SPRUCE_PLANKS);
    public static final ResourceKey<Structure> VILLAGE_SNOWY = village("snowy", Blocks.SNOW_BLOCK, Blocks.DIRT, Blocks.SPRUCE_PLANKS, Blocks.COBBLESTONE, Blocks.SPRUCE_PLANKS);

    private BuiltinStructures() {
    }

    private static ResourceKey<Structure> village(String type, Block ground, Block subsoil, Block wall, Block floor, Block roof) {
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("village_" + type));
        // Registers a built structure when the class loads, while Minecraft's BuiltinStructures
        // only declares keys and its villages come from data-driven jigsaw pools.
        Registry.register(BuiltInRegistries.registry(Registries.STRUCTURE), key, new Structure(Set.of(StructureTags.VILLAGE), ground, subsoil, wall, floor, roof));
        return key;
    }

    /** The structure registry, with the villages above in it. */
    public static Registry<Structure> registry() {
        return BuiltInRegistries.registry(Registries.STRUCTURE);
    }
}
