// Stand-in for Minecraft's Blocks (none is served); written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;

/** The blocks of the stand-in world: its flat terrain, the village builds and what the mod names. */
public final class Blocks {
    /**
     * Only the blocks listed here are registered, so byId gives null for any other vanilla id,
     * while Minecraft registers every vanilla block.
     */
    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of()));
    public static final Block STONE = register("stone", new Block(Block.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.of()));
    public static final Block SAND = register("sand", new Block(Block.Properties.of()));
    public static final Block RED_SAND = register("red_sand", new Block(Block.Properties.of()));
    public static final Block SANDSTONE = register("sandstone", new Block(Block.Properties.of()));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", new Block(Block.Properties.of()));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(Block.Properties.of()));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(Block.Properties.of()));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Block.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of().tags(BlockTags.PLANKS)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Block.Properties.of().tags(BlockTags.PLANKS)));
    public static final Block ACACIA_PLANKS = register("acacia_planks", new Block(Block.Properties.of().tags(BlockTags.PLANKS)));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Block.Properties.of().tags(BlockTags.LEAVES)));
    /**
     * Water and lava are plain blocks here with no level property, unlike Minecraft's liquid
     * blocks, so a state string naming level fails to parse.
     */
    public static final Block WATER = register("water", new Block(Block.Properties.of().liquid("minecraft:water")));
    public static final Block LAVA = register("lava", new Block(Block.Properties.of().liquid("minecraft:lava")));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Block.Properties.of()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(Block.Properties.of()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Block.Properties.of()));
    public static final Block RED_BED = register("red_bed", new BedBlock(Block.Properties.of()));
    public static final Block RED_BANNER = register("red_banner", new BannerBlock(Block.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    /** Null for an unknown id; using it makes sure the blocks above are registered. */
    public static Block byId(Identifier id) {
        return BuiltInRegistries.BLOCK.getValue(id);
    }
}
