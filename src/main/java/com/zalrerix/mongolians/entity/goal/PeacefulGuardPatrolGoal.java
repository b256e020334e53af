/*
 * Patrols a peaceful village guard around its objective block, which serves as the village center.
 * canUse decides at most once per interval plus jitter. It sends the guard back when the policy
 * says it is too far, otherwise pauses on one decision in three or picks a random point within a
 * radius set by the time of day. start follows the stored path. The patrol ends when navigation
 * finishes, a target appears, the guard is ridden or it stops being a peaceful guard.
 */
package com.zalrerix.mongolians.entity.goal;

import com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy;
import com.zalrerix.mongolians.entity.AbstractMongolEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

public final class PeacefulGuardPatrolGoal extends Goal {
    private static final double SPEED = 0.90D;
    private static final int PATH_ACCURACY = 2;
    /**
     * nextInt(3) == 0 means about one decision in three leaves the guard standing.
     */
    private static final int PAUSE_CHANCE = 3;
    private final AbstractMongolEntity guard;
    private long nextDecisionTick;
    private Path path;

    public PeacefulGuardPatrolGoal(AbstractMongolEntity guard) {
        this.guard = guard;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        BlockPos center = guard.getObjective();
        if (!guard.isPeacefulVillageGuard()
                || center == null
                || guard.getTarget() != null
                || guard.hasControllingPassenger()) {
            return false;
        }

        long now = guard.level().getGameTime();
        if (now < nextDecisionTick) {
            return false;
        }
        // Scheduled before the checks below, so a pause or a failed path still waits a full
        // interval.
        nextDecisionTick = now + PeacefulVillageRoutinePolicy.DECISION_INTERVAL_TICKS
                + guard.getRandom().nextInt(PeacefulVillageRoutinePolicy.DECISION_JITTER_TICKS);
        // Cleared so start never follows a path left from an earlier decision.
        path = null;

        // Returning to the center skips both the pause roll and the random waypoint.
        if (PeacefulVillageRoutinePolicy.shouldReturnGuard(center.distToCenterSqr(guard.position()))) {
            return preparePath(center);
        }
        if (guard.getRandom().nextInt(PAUSE_CHANCE) == 0) {
            return false;
        }
        int radius = PeacefulVillageRoutinePolicy.guardPatrolRadius(guard.level().getOverworldClockTime());
        return preparePath(randomWaypoint(center, radius));
    }

    @Override
    public boolean canContinueToUse() {
        return guard.isPeacefulVillageGuard()
                && guard.getTarget() == null
                && !guard.hasControllingPassenger()
                && !guard.getNavigation().isDone();
    }

    @Override
    public void start() {
        if (path != null) {
            // canUse sets path on every branch that returns true.
            guard.getNavigation().moveTo(path, SPEED);
        }
    }

    @Override
    public void stop() {
        guard.getNavigation().stop();
        path = null;
    }

    private BlockPos randomWaypoint(BlockPos center, int radius) {
        for (int attempt = 0; attempt < 8; attempt++) {
            int x = guard.getRandom().nextInt(radius * 2 + 1) - radius;
            int z = guard.getRandom().nextInt(radius * 2 + 1) - radius;
            // Offsets must lie within the radius and more than 2 blocks from the center (4 is 2
            // squared). With radius 2 no offset qualifies, so after 8 tries the result is always
            // the center.
            if (x * x + z * z <= radius * radius && x * x + z * z > 4) {
                return center.offset(x, 0, z);
            }
        }
        return center;
    }

    private boolean preparePath(BlockPos destination) {
        // Paths into or across chunks that are not loaded are refused.
        if (!guard.level().hasChunksAt(guard.blockPosition(), destination)) {
            return false;
        }
        Path candidate = guard.getNavigation().createPath(destination, PATH_ACCURACY);
        if (candidate == null || !candidate.canReach()) {
            return false;
        }
        path = candidate;
        return true;
    }
}
