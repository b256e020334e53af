/*
 * Walks an invasion mob toward its objective block while it has no target and is more than 6
 * blocks from it. tick repaths every 10 to 20 ticks. moveToward first tries a direct path, limited
 * to 64 blocks and to loaded chunks, and otherwise a short waypoint shifted sideways;
 * recoverToward tries the waypoint first. All navigation runs on the mob returned by
 * getInvasionPathingMob.
 */
package com.zalrerix.mongolians.entity.goal;

import com.zalrerix.mongolians.entity.AbstractMongolEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class MarchToObjectiveGoal extends Goal {
    private static final int MIN_REPATH_TICKS = 10;
    private static final int REPATH_VARIANCE = 11;
    private static final double LOCAL_STEP = 10.0D;
    /**
     * Direct paths are only tried within 64 blocks, compared as squared distances.
     */
    private static final double MAX_DIRECT_PATH_DISTANCE_SQR = 64.0D * 64.0D;
    /**
     * The sideways shifts in blocks, used in turn: straight ahead, then 4 to each side, then 7 to
     * each side.
     */
    private static final double[] LOCAL_LATERAL_OFFSETS = {0.0D, 4.0D, -4.0D, 7.0D, -7.0D};
    private final AbstractMongolEntity mob;
    private final double speed;
    private int repathDelay;
    private int localOffsetCursor;

    public MarchToObjectiveGoal(AbstractMongolEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isPeacefulVillageGuard()) {
            return false;
        }
        BlockPos objective = mob.getObjective();
        return objective != null
                && mob.getTarget() == null
                && mob.distanceToSqr(objective.getX() + 0.5D, objective.getY(), objective.getZ() + 0.5D) > 36.0D;
    }

    @Override
    public boolean canContinueToUse() {
        // Reusing canUse ends the march as soon as a target appears or the mob comes within 6
        // blocks.
        return canUse();
    }

    @Override
    public void start() {
        // Zero makes the first tick decrement to -1 and path at once.
        repathDelay = 0;
    }

    @Override
    public void tick() {
        if (--repathDelay > 0) {
            return;
        }
        // nextInt(11) gives 0 to 10, so the delay is 10 to 20 ticks. Spreading the delays keeps
        // many mobs from all repathing on the same tick.
        repathDelay = MIN_REPATH_TICKS + mob.getRandom().nextInt(REPATH_VARIANCE);
        BlockPos objective = mob.getObjective();
        if (objective != null) {
            moveToward(objective, false);
        }
    }

    public void recoverToward(BlockPos destination) {
        // The waypoint is held for a normal repath interval before tick() paths directly again.
        repathDelay = MIN_REPATH_TICKS + mob.getRandom().nextInt(REPATH_VARIANCE);
        // Stopping first means the waypoint path replaces the current route, not the one being
        // followed.
        mob.getInvasionPathingMob().getNavigation().stop();
        moveToward(destination, true);
    }

    /**
     * Returns whether a path was started. A direct path that succeeds resets the cursor, so the
     * next detour starts straight ahead.
     */
    private boolean moveToward(BlockPos destination, boolean preferLocalOffset) {
        Mob pathingMob = mob.getInvasionPathingMob();
        if (preferLocalOffset && moveToLocalOffset(pathingMob, destination)) {
            return true;
        }
        if (moveToLoaded(pathingMob, destination)) {
            localOffsetCursor = 0;
            return true;
        }
        // When preferLocalOffset is true, the offset was already tried and failed, so it is not
        // tried again.
        return !preferLocalOffset && moveToLocalOffset(pathingMob, destination);
    }

    private boolean moveToLocalOffset(Mob pathingMob, BlockPos destination) {
        Vec3 origin = pathingMob.position();
        double x = destination.getX() + 0.5D - origin.x;
        double z = destination.getZ() + 0.5D - origin.z;
        double horizontalLength = Math.sqrt(x * x + z * z);
        // Within 2 blocks horizontally no detour is made. This also avoids dividing by a length
        // near zero.
        if (horizontalLength < 2.0D) {
            return false;
        }

        // Short step toward the destination, shifted sideways by the next offset in the rotation.
        double forward = Math.min(LOCAL_STEP, horizontalLength);
        // floorMod keeps the index between 0 and 4 even if the cursor overflows to a negative
        // value.
        double lateral = LOCAL_LATERAL_OFFSETS[Math.floorMod(localOffsetCursor++, LOCAL_LATERAL_OFFSETS.length)];
        double unitX = x / horizontalLength;
        double unitZ = z / horizontalLength;
        // (-unitZ, unitX) is perpendicular to the heading. For a destination due east (unit 1, 0),
        // forward 10 and lateral 4 give a waypoint 10 blocks east and 4 blocks along +z, at the
        // mob's current height.
        BlockPos waypoint = BlockPos.containing(
                origin.x + (unitX * forward) - (unitZ * lateral),
                pathingMob.getY(),
                origin.z + (unitZ * forward) + (unitX * lateral));
        return moveToLoaded(pathingMob, waypoint);
    }

    private boolean moveToLoaded(Mob pathingMob, BlockPos destination) {
        if (pathingMob.distanceToSqr(destination.getX() + 0.5D, destination.getY(), destination.getZ() + 0.5D)
                > MAX_DIRECT_PATH_DISTANCE_SQR) {
            return false;
        }
        // Paths into or across chunks that are not loaded are refused.
        if (!pathingMob.level().hasChunksAt(pathingMob.blockPosition(), destination)) {
            return false;
        }
        PathNavigation navigation = pathingMob.getNavigation();
        Path path = navigation.createPath(destination, 1);
        // A partial path that cannot reach counts as failure, so the caller moves on to its next
        // option.
        return path != null && path.canReach() && navigation.moveTo(path, speed);
    }
}
