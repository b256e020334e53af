// Stand-in for Minecraft's AvoidEntityGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Runs from the nearest seen entity of a class within maxDist: walks to a point 6-10 blocks
 * farther away, sprinting while it is within 7 blocks. Creative and spectator players are ignored.
 */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final Class<T> avoidClass;
    private final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    private final Predicate<LivingEntity> avoidPredicate;
    protected T toAvoid;
    protected Path path;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeedModifier, sprintSpeedModifier);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDist,
                           double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        List<T> near = findEntities(mob.level(), avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e != mob && e.isAlive() && !e.isSpectator() && !(e instanceof Player p && p.isCreative())
                        && avoidPredicate.test(e) && mob.distanceToSqr(e) <= maxDist * maxDist && mob.getSensing().hasLineOfSight(e));
        toAvoid = near.stream().min((a, b) -> Double.compare(mob.distanceToSqr(a), mob.distanceToSqr(b))).orElse(null);
        if (toAvoid == null) return false;
        double dx = mob.getX() - toAvoid.getX(), dz = mob.getZ() - toAvoid.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        double base = length < 1.0E-3 ? mob.getRandom().nextDouble() * Math.PI * 2.0 : Math.atan2(dz, dx);
        double current = mob.distanceToSqr(toAvoid);
        // Tries at most six spots, 6 to 10 blocks off and within 45 degrees of the line away from
        // the threat; the game picks its spot with a random position search reaching up to 16
        // blocks out and 7 up or down.
        for (int attempt = 0; attempt < 6; attempt++) {
            double angle = base + (mob.getRandom().nextDouble() - 0.5) * Math.PI / 2.0;
            double distance = 6.0 + mob.getRandom().nextInt(5);
            BlockPos spot = BlockPos.containing(mob.getX() + Math.cos(angle) * distance, mob.getY(), mob.getZ() + Math.sin(angle) * distance);
            Path candidate = mob.getNavigation().createPath(spot, 0);
            Vec3 end = candidate == null ? null : candidate.getEndPoint();
            // Judges the path's end point rather than the chosen spot, and wants it more than 1
            // squared block farther from the threat than the mob now is.
            if (end != null && toAvoid.distanceToSqr(end) > current + 1.0) { path = candidate; return true; }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override
    public void start() { mob.getNavigation().moveTo(path, walkSpeedModifier); }

    @Override
    public void stop() { toAvoid = null; path = null; }

    @Override
    public void tick() {
        if (toAvoid != null) mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
