// Stand-in for Minecraft's BannerBlock (none is served); written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A standing banner: no collision, 16 rotations, needs a sturdy block under it. */
public class BannerBlock extends Block {
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    public BannerBlock(Properties properties) {
        super(properties.noCollision(), ROTATION);
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return sturdyBelow(level, pos);
    }
}
