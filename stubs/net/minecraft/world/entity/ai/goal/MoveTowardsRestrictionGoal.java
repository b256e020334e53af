// Stand-in for Minecraft's MoveTowardsRestrictionGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;

/** Outside its home area the mob walks back toward the home position, up to 16 blocks at a time. */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private Path path;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isWithinHome()) return false;
        BlockPos home = mob.getHomePosition();
        double dx = home.getX() + 0.5 - mob.getX(), dz = home.getZ() + 0.5 - mob.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        double step = Math.min(16.0, length) / Math.max(length, 1.0E-3);
        BlockPos spot = length <= 16.0 ? home : BlockPos.containing(mob.getX() + dx * step, mob.getY(), mob.getZ() + dz * step);
        path = mob.getNavigation().createPath(spot, 1);
        return path != null && path.getNodeCount() > 0;
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override
    public void start() { mob.getNavigation().moveTo(path, speedModifier); }
}
