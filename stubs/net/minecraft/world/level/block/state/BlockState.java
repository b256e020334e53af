// Stand-in for Minecraft's BlockState (none is served); written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its property values; the block decides shape, survival and fluid from it. */
public final class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    protected BlockState create(Map<Property<?>, Comparable<?>> values) {
        return new BlockState(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.isIn(tag);
    }

    public boolean isAir() {
        return owner.isAir();
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Level and pos are ignored, though Minecraft passes them on to the block; Heightmap here
        // gives null for both.
        return owner.getCollisionShape(this);
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) {
        // Tests a face of the collision shape, where Minecraft checks the block's support shape
        // for a full face.
        return owner.getCollisionShape(this).coversFace(side);
    }

    /** Whether it stops movement: it has collision or holds a fluid (what the motion-blocking heightmaps count). */
    public boolean blocksMotion() {
        // Fluids count as blocking here, while Minecraft's blocksMotion is false for water and its
        // heightmaps test the fluid separately.
        return !owner.getCollisionShape(this).isEmpty() || !getFluidState().isEmpty();
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    /** Reads "namespace:block[prop=value,...]", the form toString() writes. */
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        Identifier id = Identifier.parse((bracket < 0 ? text : text.substring(0, bracket)).trim());
        Block block = Blocks.byId(id);
        if (block == null) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            if (!text.endsWith("]")) {
                throw new IllegalArgumentException("Unclosed properties in " + text);
            }
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                if (!pair.isBlank()) {
                    state = with(state, pair.trim());
                }
            }
        }
        return state;
    }

    private static BlockState with(BlockState state, String pair) {
        String[] kv = pair.split("=", 2);
        Property<?> property = state.getBlock().getProperty(kv[0].trim());
        if (property == null || kv.length < 2) {
            throw new IllegalArgumentException("Bad property '" + pair + "' for " + state.getBlock());
        }
        return withValue(state, property, kv[1].trim());
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        T value = property.getValue(text).orElseThrow(() -> new IllegalArgumentException(
                "Bad value '" + text + "' for " + property.getName() + " of " + state.getBlock()));
        return state.setValue(property, value);
    }
}
