// Stand-in for Minecraft's BedBlock (none is served); written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One half of a bed; FACING points from the foot to the head. */
public class BedBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;
    private static final VoxelShape SHAPE = Shapes.box(0, 0, 0, 1, 0.5625, 1);

    public BedBlock(Properties properties) {
        super(properties, FACING, PART, OCCUPIED);
        registerDefaultState(defaultBlockState().setValue(PART, BedPart.FOOT));
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return SHAPE;
    }
}
