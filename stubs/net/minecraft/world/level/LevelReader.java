// Stand-in for Minecraft's LevelReader (none is served); written from the mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    boolean hasChunkAt(BlockPos pos);

    int getMinY();

    /** The highest y a block can be at (inclusive). */
    int getMaxY();

    /** The column's top position: the lowest y above every block the heightmap type counts. */
    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Whether every chunk in the rectangle between the two positions is loaded. */
    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        for (int cx = Math.min(from.getX(), to.getX()) >> 4; cx <= Math.max(from.getX(), to.getX()) >> 4; cx++) {
            for (int cz = Math.min(from.getZ(), to.getZ()) >> 4; cz <= Math.max(from.getZ(), to.getZ()) >> 4; cz++) {
                if (!hasChunkAt(new BlockPos(cx << 4, 0, cz << 4))) {
                    return false;
                }
            }
        }
        return true;
    }
}
