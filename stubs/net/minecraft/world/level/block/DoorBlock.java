// Stand-in for Minecraft's DoorBlock (none is served); written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One half of a door: a thin panel on its FACING side when shut, on its hinge side when open. */
public class DoorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public DoorBlock(Properties properties) {
        // These doors have no powered property, which Minecraft's doors carry.
        super(properties, FACING, HALF, HINGE, OPEN);
        registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    public VoxelShape getCollisionShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        Direction side = !state.getValue(OPEN) ? facing
                : state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise();
        double t = 3.0 / 16.0;
        return switch (side) {
            case NORTH -> Shapes.box(0, 0, 0, 1, 1, t);
            case SOUTH -> Shapes.box(0, 0, 1 - t, 1, 1, 1);
            case WEST -> Shapes.box(0, 0, 0, t, 1, 1);
            default -> Shapes.box(1 - t, 0, 0, 1, 1, 1);
        };
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (state.getValue(HALF) == DoubleBlockHalf.LOWER) {
            return sturdyBelow(level, pos);
        }
        BlockState below = level.getBlockState(pos.below());
        // The upper half also needs a lower half beneath it, where Minecraft only asks that the
        // block below be the same door.
        return below.is(this) && below.getValue(HALF) == DoubleBlockHalf.LOWER;
    }

    public static boolean isOpen(BlockState state) {
        return state.getBlock() instanceof DoorBlock && state.getValue(OPEN);
    }
}
