// Stand-in for Minecraft's TargetingConditions (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Rules for picking a target: range, sight, allies, plus an optional selector. */
public class TargetingConditions {
    private final boolean attack;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Selector selector;

    private TargetingConditions(boolean attack) { this.attack = attack; }

    public static TargetingConditions forCombat() { return new TargetingConditions(true); }

    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions ignoreLineOfSight() { this.checkLineOfSight = false; return this; }
    public TargetingConditions selector(Selector selector) { this.selector = selector; return this; }

    public boolean test(ServerLevel level, LivingEntity looker, LivingEntity target) {
        if (looker == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target, level)) return false;
        if (looker != null) {
            if (attack && (!looker.canAttack(target) || !target.canBeSeenAsEnemy() || looker.isAlliedTo(target))) return false;
            // Checks the bare range, unlike Minecraft, which shrinks it by how visible the target
            // is, for example when it sneaks or is invisible, but never below 2 blocks.
            if (range > 0.0 && looker.distanceToSqr(target) > range * range) return false;
            if (checkLineOfSight && looker instanceof Mob mob && !mob.getSensing().hasLineOfSight(target)) return false;
        }
        return true;
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
