// Stand-in for Minecraft's MeleeAttackGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Chases the target (re-aiming every 4-10 ticks) and calls doHurtTarget when it is in reach and
 * seen, at most once every 20 ticks. Unless it follows unseen targets, the chase ends with its path.
 */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private Path path;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;
    private double lastTargetX, lastTargetY, lastTargetZ;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        path = mob.getNavigation().createPath(target, 0);
        return path != null || mob.isWithinMeleeAttackRange(target);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        if (target instanceof Player player && (player.isSpectator() || player.isCreative())) return false;
        // Minecraft's goal keeps on here only while navigation is not done, and tests for creative
        // or spectator players only when following; this stub is also kept on by reach and ends
        // for those players either way.
        if (!followingTargetEvenIfNotSeen) return !mob.getNavigation().isDone() || mob.isWithinMeleeAttackRange(target);
        return mob.isWithinHome(target.blockPosition());
    }

    @Override
    public void start() {
        if (path != null) mob.getNavigation().moveTo(path, speedModifier);
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        LivingEntity target = mob.getTarget();
        if (target instanceof Player player && (player.isSpectator() || player.isCreative())) mob.setTarget(null);
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.faceToward(target);
        ticksUntilNextPathRecalculation = Math.max(ticksUntilNextPathRecalculation - 1, 0);
        boolean seen = mob.getSensing().hasLineOfSight(target);
        if ((followingTargetEvenIfNotSeen || seen) && ticksUntilNextPathRecalculation <= 0
                && (target.distanceToSqr(lastTargetX, lastTargetY, lastTargetZ) >= 1.0 || mob.getNavigation().isDone())) {
            lastTargetX = target.getX(); lastTargetY = target.getY(); lastTargetZ = target.getZ();
            ticksUntilNextPathRecalculation = 4 + mob.getRandom().nextInt(7);
            double distance = mob.distanceToSqr(target);
            if (distance > 1024.0) ticksUntilNextPathRecalculation += 10;
            else if (distance > 256.0) ticksUntilNextPathRecalculation += 5;
            if (!mob.getNavigation().moveTo(target, speedModifier)) ticksUntilNextPathRecalculation += 15;
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        checkAndPerformAttack(target);
    }

    protected void checkAndPerformAttack(LivingEntity target) {
        if (ticksUntilNextAttack <= 0 && mob.isWithinMeleeAttackRange(target) && mob.getSensing().hasLineOfSight(target)
                && mob.level() instanceof ServerLevel level) {
            ticksUntilNextAttack = 20;
            // Minecraft's goal swings the main hand with this hit and toggles the aggressive flag
            // in start and stop; this stub does neither.
            mob.doHurtTarget(level, target);
        }
    }
}
