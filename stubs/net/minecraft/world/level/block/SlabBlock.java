// Stand-in for Minecraft's SlabBlock (none is served); written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(Properties properties) {
        // These slabs have no waterlogged property, unlike Minecraft's slabs.
        super(properties, TYPE);
        registerDefaultState(defaultBlockState().setValue(TYPE, SlabType.BOTTOM));
    }

    public VoxelShape getCollisionShape(BlockState state) {
        SlabType type = state.getValue(TYPE);
        return type == SlabType.DOUBLE ? Shapes.block() : type == SlabType.TOP ? Shapes.box(0, 0.5, 0, 1, 1, 1) : Shapes.box(0, 0, 0, 1, 0.5, 1);
    }
}
