// Stand-in for Minecraft's TargetGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Base of goals that choose the mob's target. The target is kept while it is alive, attackable,
 * within follow range, and (when sight is required) seen at least once every 60 ticks; a target
 * cleared by anyone ends the goal, and stopping clears it.
 */
public abstract class TargetGoal extends Goal {
    private static final int UNSEEN_MEMORY_TICKS = 60;
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    protected LivingEntity targetMob;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    protected double getFollowDistance() {
        return mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE) ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16.0;
    }

    /** A reachable target is one the mob's straight-line path gets to within a block. */
    protected boolean canReach(LivingEntity target) {
        if (!mustReach) return true;
        Path path = mob.getNavigation().createPath(target, 0);
        return path != null && path.canReach();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || !mob.canAttack(target) || mob.isAlliedTo(target)) return false;
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) return false;
        if (mustSee) {
            if (mob.getSensing().hasLineOfSight(target)) unseenTicks = 0;
            else if (++unseenTicks > UNSEEN_MEMORY_TICKS) return false;
        }
        targetMob = target;
        return true;
    }

    @Override
    public void start() { unseenTicks = 0; }

    @Override
    public void stop() {
        if (mob.getTarget() == targetMob) mob.setTarget(null);
        targetMob = null;
    }
}
