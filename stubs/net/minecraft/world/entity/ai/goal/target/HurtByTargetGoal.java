// Stand-in for Minecraft's HurtByTargetGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Targets whoever last hurt the mob, once per new hit. With setAlertOthers, nearby mobs of the
 * given classes (of the mob's own class when none are given) that have no target take the same
 * attacker, unless they count it as an ally. A hit from one of those fellows alerts nobody.
 */
public class HurtByTargetGoal extends TargetGoal {
    private int lastHandledHit = Integer.MIN_VALUE;
    private boolean alertOthers;
    private Class<?>[] alertTypes = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob) {
        super(mob, true, false);
        setFlags(EnumSet.of(Flag.TARGET));
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... types) {
        this.alertOthers = true;
        this.alertTypes = types;
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && mob.getLastHurtByMobTimestamp() != lastHandledHit && attacker.isAlive()
                && mob.canAttack(attacker) && !mob.isAlliedTo(attacker);
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        lastHandledHit = mob.getLastHurtByMobTimestamp();
        mob.setTarget(attacker);
        targetMob = mob.getTarget();
        super.start();
        if (alertOthers && targetMob != null && !(targetMob instanceof Mob fellow && isAlertType(fellow))) alertOthers(targetMob);
    }

    private boolean isAlertType(Mob other) {
        if (alertTypes.length == 0) return other.getClass() == mob.getClass();
        for (Class<?> type : alertTypes) if (type.isInstance(other)) return true;
        return false;
    }

    protected void alertOthers(LivingEntity attacker) {
        double range = getFollowDistance();
        for (Mob other : findEntities(mob.level(), Mob.class, mob.getBoundingBox().inflate(range, 10.0, range), m -> m != mob && isAlertType(m))) {
            if (other.getTarget() == null && other.isAlive() && !other.isAlliedTo(attacker) && other.canAttack(attacker)) other.setTarget(attacker);
        }
    }
}
