// Stand-in for Minecraft's Heightmap (none is served); written from the mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count when looking for the top of a column. */
    public enum Types {
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR(state -> !state.getCollisionShape(null, null).isEmpty()),
        MOTION_BLOCKING(BlockState::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() && !state.is(BlockTags.LEAVES));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public boolean counts(BlockState state) {
            return counts.test(state);
        }
    }
}
