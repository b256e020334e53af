// Stand-in for Minecraft's RangedBowAttackGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Items;

/**
 * With a bow in hand: closes in until the target is within the attack radius and has been seen
 * for a second, then draws the bow; after at least 20 ticks of drawing with the target in sight
 * it calls performRangedAttack with the draw power (0..1) and waits attackIntervalMin ticks.
 */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    protected boolean isHoldingBow() { return mob.isHolding(Items.BOW); }

    @Override
    public boolean canUse() { return mob.getTarget() != null && mob.getTarget().isAlive() && isHoldingBow(); }

    @Override
    public boolean canContinueToUse() { return (canUse() || !mob.getNavigation().isDone()) && isHoldingBow(); }

    @Override
    public void stop() {
        seeTime = 0;
        attackTime = -1;
        mob.stopUsingItem();
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    /** Draw power after the given ticks: rises to full strength at 20 ticks. */
    public static float powerForTicks(int ticks) {
        float charge = ticks / 20.0F;
        return Math.min(1.0F, (charge * charge + charge * 2.0F) / 3.0F);
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        double distance = mob.distanceToSqr(target);
        boolean canSee = mob.getSensing().hasLineOfSight(target);
        if (canSee != seeTime > 0) seeTime = 0;
        seeTime += canSee ? 1 : -1;
        if (distance <= attackRadiusSqr && seeTime >= 20) mob.getNavigation().stop();
        else if (mob.getNavigation().isDone() || mob.tickCount % 10 == 0) mob.getNavigation().moveTo(target, speedModifier);
        mob.faceToward(target);
        if (mob.isUsingItem()) {
            if (!canSee && seeTime < -60) mob.stopUsingItem();
            else if (canSee && mob.getTicksUsingItem() >= 20) {
                int drawn = mob.getTicksUsingItem();
                mob.stopUsingItem();
                mob.performRangedAttack(target, powerForTicks(drawn));
                attackTime = attackIntervalMin;
            }
        } else if (--attackTime <= 0 && seeTime >= -60) {
            mob.startUsingItem(ProjectileUtil.getWeaponHoldingHand(mob, Items.BOW));
        }
    }
}
