// Stand-in for Minecraft's RandomStrollGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;

/** On one tick in interval, walks to a random reachable spot within 10 blocks (inside its home area). */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final int interval;
    private Path path;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) { this(mob, speedModifier, 120); }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle() || mob.isLeashed() || mob.getRandom().nextInt(interval) != 0) return false;
        for (int attempt = 0; attempt < 10; attempt++) {
            // Spots keep the mob's own Y, while Minecraft's random position also spreads up and
            // down by up to 7 blocks.
            BlockPos spot = mob.blockPosition().offset(mob.getRandom().nextInt(21) - 10, 0, mob.getRandom().nextInt(21) - 10);
            if (!mob.isWithinHome(spot)) continue;
            Path candidate = mob.getNavigation().createPath(spot, 0);
            if (candidate != null && candidate.canReach()) { path = candidate; return true; }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone() && !mob.isVehicle(); }

    @Override
    public void start() { mob.getNavigation().moveTo(path, speedModifier); }

    @Override
    public void stop() { mob.getNavigation().stop(); path = null; }
}
