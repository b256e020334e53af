/*
 * Walks an invasion guard that has no target back toward the nearest living commander of its own
 * invasion. canUse keeps the found commander and searches again only when that one is gone, dead
 * or from a different invasion, and then at most once every 40 calls. The goal starts when the
 * guard is more than 4.5 blocks away and stops within 3.5 blocks; the gap between the two keeps it
 * from switching on and off at one distance.
 */
package com.zalrerix.mongolians.entity.goal;

import com.zalrerix.mongolians.entity.GenghisKhanEntity;
import com.zalrerix.mongolians.entity.MongolGuardEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public final class GuardCommanderGoal extends Goal {
    private final MongolGuardEntity guard;
    private GenghisKhanEntity commander;
    private int searchCooldown;

    public GuardCommanderGoal(MongolGuardEntity guard) {
        this.guard = guard;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (guard.isPeacefulVillageGuard() || guard.getTarget() != null) {
            return false;
        }
        UUID invasionId = guard.getInvasionId();
        if (invasionId == null) {
            return false;
        }
        if (commander == null || !commander.isAlive() || !invasionId.equals(commander.getInvasionId())) {
            // The cooldown starts at 0, so the first check searches at once; after that, failed
            // checks count down from 40 before the next search.
            if (--searchCooldown > 0) {
                return false;
            }
            searchCooldown = 40;
            // The search box reaches 24 blocks past the guard's block, and only commanders with an
            // equal invasion id pass the filter.
            List<GenghisKhanEntity> nearby = guard.level().getEntitiesOfClass(
                    GenghisKhanEntity.class,
                    new AABB(guard.blockPosition()).inflate(24.0D),
                    candidate -> invasionId.equals(candidate.getInvasionId()));
            commander = nearby.stream()
                    .min(Comparator.comparingDouble(guard::distanceToSqr))
                    .orElse(null);
        }
        // 20.25 is 4.5 squared.
        return commander != null && guard.distanceToSqr(commander) > 20.25D;
    }

    @Override
    public boolean canContinueToUse() {
        return !guard.isPeacefulVillageGuard()
                && commander != null
                && commander.isAlive()
                && guard.getTarget() == null
                && guard.distanceToSqr(commander) > 12.25D;
    }

    @Override
    public void tick() {
        // commander is non-null here because both canUse and canContinueToUse require it.
        guard.getNavigation().moveTo(commander, 1.05D);
    }
}
