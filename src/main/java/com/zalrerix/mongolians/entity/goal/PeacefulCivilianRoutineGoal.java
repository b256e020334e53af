/*
 * Moves a civilian of a peaceful village through a routine based on the time of day. canUse
 * decides at most once per decision interval plus jitter. It picks a destination: the village
 * center when the civilian has strayed too far, otherwise a random point within the activity's
 * radius, a reachable neighbour from the same village, or the center at home time. It stores a
 * path that start hands to navigation. Every true return of canUse leaves path set.
 * canContinueToUse ends the walk when navigation finishes, the civilian becomes busy, or it gets
 * within 2 blocks of its social target.
 */
package com.zalrerix.mongolians.entity.goal;

import com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public final class PeacefulCivilianRoutineGoal extends Goal {
    private static final double SPEED = 0.60D;
    private static final int PATH_ACCURACY = 2;
    private final MongolCivilianEntity civilian;
    private long nextDecisionTick;
    private Path path;
    private MongolCivilianEntity socialTarget;

    public PeacefulCivilianRoutineGoal(MongolCivilianEntity civilian) {
        this.civilian = civilian;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (civilian.getPeacefulVillageId() == null
                || civilian.hasControllingPassenger()
                || civilian.isTrading()
                || civilian.isSleeping()
                || civilian.isPanicking()) {
            return false;
        }

        long now = civilian.level().getGameTime();
        if (now < nextDecisionTick) {
            return false;
        }
        // The next decision is scheduled before the checks that can fail, so a failed attempt
        // still waits a full interval.
        nextDecisionTick = now + PeacefulVillageRoutinePolicy.DECISION_INTERVAL_TICKS
                + civilian.getRandom().nextInt(PeacefulVillageRoutinePolicy.DECISION_JITTER_TICKS);
        if (!civilian.restorePeacefulVillageCenter()) {
            return false;
        }

        BlockPos center = civilian.getPeacefulVillageCenter();
        // Clearing these leftovers keeps start and canContinueToUse from using a previous
        // decision's path or partner.
        path = null;
        socialTarget = null;
        double distanceSquared = center.distToCenterSqr(civilian.position());
        // Going back to the center takes priority over the time-of-day activity.
        if (PeacefulVillageRoutinePolicy.shouldReturnCivilian(distanceSquared)) {
            return preparePath(center);
        }

        PeacefulVillageRoutinePolicy.CivilianActivity activity =
                PeacefulVillageRoutinePolicy.civilianActivity(civilian.level().getOverworldClockTime());
        return switch (activity) {
            case MORNING, WORK -> prepareLocalPath(center, PeacefulVillageRoutinePolicy.civilianRadius(activity));
            case SOCIALIZE -> prepareSocialPath();
            // 25.0 is 5 squared: the civilian only heads home when it is more than 5 blocks from
            // the center.
            case RETURN_HOME -> distanceSquared > 25.0D && preparePath(center);
            // During REST the routine never moves the civilian.
            case REST -> false;
        };
    }

    @Override
    public boolean canContinueToUse() {
        if (civilian.getPeacefulVillageCenter() == null
                || civilian.isTrading()
                || civilian.isSleeping()
                || civilian.isPanicking()
                || civilian.hasControllingPassenger()
                || civilian.getNavigation().isDone()) {
            return false;
        }
        // && binds tighter than ||, so without a social target the walk continues. With one, it
        // continues only while the partner is alive and more than 2 blocks away (4.0 is 2
        // squared).
        return socialTarget == null || socialTarget.isAlive() && civilian.distanceToSqr(socialTarget) > 4.0D;
    }

    @Override
    public void start() {
        if (path != null) {
            civilian.getNavigation().moveTo(path, SPEED);
        }
    }

    @Override
    public void stop() {
        civilian.getNavigation().stop();
        path = null;
        socialTarget = null;
    }

    private boolean prepareSocialPath() {
        AABB search = civilian.getBoundingBox().inflate(PeacefulVillageRoutinePolicy.CIVILIAN_SOCIAL_RADIUS);
        // The filter excludes the civilian itself, dead or sleeping candidates, and members of
        // other villages. Objects.equals also compares null ids without error.
        List<MongolCivilianEntity> neighbours = civilian.level().getEntitiesOfClass(
                MongolCivilianEntity.class,
                search,
                candidate -> candidate != civilian
                        && candidate.isAlive()
                        && !candidate.isSleeping()
                        && Objects.equals(candidate.getPeacefulVillageId(), civilian.getPeacefulVillageId()));
        if (neighbours.isEmpty()) {
            return false;
        }
        // One neighbour is chosen at random. If it cannot be reached, this decision fails with no
        // second pick.
        MongolCivilianEntity candidate = neighbours.get(civilian.getRandom().nextInt(neighbours.size()));
        Path candidatePath = civilian.getNavigation().createPath(candidate, PATH_ACCURACY);
        if (candidatePath == null || !candidatePath.canReach()) {
            return false;
        }
        socialTarget = candidate;
        path = candidatePath;
        return true;
    }

    private boolean prepareLocalPath(BlockPos center, int radius) {
        return preparePath(randomWaypoint(center, radius));
    }

    private BlockPos randomWaypoint(BlockPos center, int radius) {
        // Draws integer offsets in the square from -radius to radius and keeps one inside the
        // circle but more than 1 from the center, which excludes the center and its four direct
        // neighbours. After 8 misses it falls back to the center. With radius 1 no offset
        // qualifies, so the result is always the center.
        for (int attempt = 0; attempt < 8; attempt++) {
            int x = civilian.getRandom().nextInt(radius * 2 + 1) - radius;
            int z = civilian.getRandom().nextInt(radius * 2 + 1) - radius;
            if (x * x + z * z <= radius * radius && x * x + z * z > 1) {
                return center.offset(x, 0, z);
            }
        }
        return center;
    }

    private boolean preparePath(BlockPos destination) {
        // Paths into or across chunks that are not loaded are refused.
        if (!civilian.level().hasChunksAt(civilian.blockPosition(), destination)) {
            return false;
        }
        Path candidate = civilian.getNavigation().createPath(destination, PATH_ACCURACY);
        if (candidate == null || !candidate.canReach()) {
            return false;
        }
        path = candidate;
        return true;
    }
}
