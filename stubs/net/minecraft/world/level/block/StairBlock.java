// Stand-in for Minecraft's StairBlock (none is served); written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A lower half slab with a raised step on its FACING side. */
public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public StairBlock(Properties properties) {
        super(properties, FACING);
    }

    public VoxelShape getCollisionShape(BlockState state) {
        VoxelShape step = switch (state.getValue(FACING)) {
            case NORTH -> Shapes.box(0, 0.5, 0, 1, 1, 0.5);
            case SOUTH -> Shapes.box(0, 0.5, 0.5, 1, 1, 1);
            case WEST -> Shapes.box(0, 0.5, 0, 0.5, 1, 1);
            default -> Shapes.box(0.5, 0.5, 0, 1, 1, 1);
        };
        return Shapes.or(Shapes.box(0, 0, 0, 1, 0.5, 1), step);
    }
}
