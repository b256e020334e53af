// Stand-in for Minecraft's NearestAttackableTargetGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/**
 * Targets the nearest living entity of a class that passes the selector, looked for within
 * follow range (4 blocks up and down) on one check in randomInterval.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected final TargetingConditions targetConditions;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       TargetingConditions.Selector selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.targetConditions = TargetingConditions.forCombat().selector(selector);
        if (!mustSee) targetConditions.ignoreLineOfSight();
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected void findTarget() {
        target = null;
        if (!(mob.level() instanceof ServerLevel level)) return;
        double range = getFollowDistance();
        targetConditions.range(range);
        List<T> candidates = findEntities(level, targetType, mob.getBoundingBox().inflate(range, 4.0, range),
                candidate -> targetConditions.test(level, mob, candidate));
        // Distance is measured from the mob's feet, while Minecraft measures from its eye height.
        candidates.sort((a, b) -> Double.compare(mob.distanceToSqr(a), mob.distanceToSqr(b)));
        for (T candidate : candidates) {
            if (canReach(candidate)) { target = candidate; return; }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        targetMob = mob.getTarget();
        super.start();
    }

    public void setTarget(LivingEntity target) { this.target = target; }
}
