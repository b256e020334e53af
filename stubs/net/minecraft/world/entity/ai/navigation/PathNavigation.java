// Stand-in for Minecraft's PathNavigation (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Moves a mob straight toward a target, no real pathfinding: a path is the straight line on the
 * ground (one block up or down at a time, 24 down at most), cut short at a wall or at the mob's
 * follow range. Each tick the mob steps along it at movement speed x speed modifier x WALK_SCALE
 * blocks, snapped to the ground. Riders do not walk; their mount's navigation moves them.
 */
public abstract class PathNavigation {
    /** Blocks per tick for one point of movement speed. */
    public static final double WALK_SCALE = 0.6;
    private static final double SAMPLE = 0.5;
    protected final Mob mob;
    protected final Level level;
    protected final NodeEvaluator nodeEvaluator = new NodeEvaluator();
    protected Path path;
    protected double speedModifier;
    private Entity targetEntity;
    private int stuckTicks;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }

    protected double maxPathLength() {
        return mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE) ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16.0;
    }

    /**
     * A path is built even when the mob is in the air; Minecraft's ground navigation builds none
     * unless the mob is on the ground, in liquid or riding.
     */
    public Path createPath(BlockPos pos, int accuracy) {
        return walkLine(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, pos, accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return walkLine(entity.getX(), entity.getY(), entity.getZ(), entity.blockPosition(), accuracy);
    }

    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }

    private Path walkLine(double tx, double ty, double tz, BlockPos target, int accuracy) {
        if (level == null) return null;
        double sx = mob.getX(), sz = mob.getZ();
        double dx = tx - sx, dz = tz - sz;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double limit = Math.min(distance, maxPathLength() + accuracy);
        List<Vec3> points = new ArrayList<>();
        double y = mob.getY();
        Vec3 last = mob.position();
        int steps = (int) Math.ceil(limit / SAMPLE);
        for (int i = 1; i <= steps; i++) {
            double t = Math.min(i * SAMPLE, limit) / distance;
            double px = sx + dx * t, pz = sz + dz * t;
            // Drops of up to 24 blocks count as walkable, while Minecraft's walk evaluator avoids
            // falls past the mob's max fall distance.
            double h = mob.standingHeight(px, y, pz, 1, 24);
            if (Double.isNaN(h)) break;
            y = h;
            last = new Vec3(px, h, pz);
            if (i % 4 == 0) points.add(last);
        }
        if (points.isEmpty() || points.get(points.size() - 1) != last) points.add(last);
        double ex = tx - last.x, ez = tz - last.z;
        boolean reached = Math.sqrt(ex * ex + ez * ez) <= accuracy + 1.0 && Math.abs(ty - last.y) <= accuracy + 1.5;
        return new Path(points, target.immutable(), reached);
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }

    public boolean moveTo(Entity entity, double speed) {
        Path newPath = createPath(entity, 1);
        boolean started = moveTo(newPath, speed);
        if (started) targetEntity = entity;
        return started;
    }

    public boolean moveTo(Path newPath, double speed) {
        targetEntity = null;
        if (newPath == null || newPath.getNodeCount() == 0) { path = null; return false; }
        path = newPath;
        speedModifier = speed;
        stuckTicks = 0;
        return true;
    }

    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; targetEntity = null; }
    public void setSpeedModifier(double speed) { this.speedModifier = speed; }

    public void tick() {
        if (isDone() || mob.isPassenger()) return;
        Vec3 goal = path.getNextPoint();
        boolean lastPoint = path.getNextNodeIndex() >= path.getNodeCount() - 1;
        // Steering to the live entity is stub-only; Minecraft follows the path's nodes.
        if (lastPoint && targetEntity != null && targetEntity.isAlive() && path.canReach()) goal = targetEntity.position();
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * WALK_SCALE;
        if (distance < 0.3) {
            path.advance();
            if (path.isDone()) stop();
            return;
        }
        double step = Math.min(speed, distance);
        double nx = mob.getX() + dx / distance * step, nz = mob.getZ() + dz / distance * step;
        double h = mob.standingHeight(nx, mob.getY(), nz, 1, 24);
        if (Double.isNaN(h)) {
            if (++stuckTicks > 10) stop();
            return;
        }
        stuckTicks = 0;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // Position, yaw and the ground flag are set outright, where Minecraft passes the point to
        // the move control and lets collision, gravity and turn limits act.
        mob.setPos(nx, h, nz);
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setOnGround(true);
        if (step >= distance) {
            path.advance();
            if (path.isDone()) stop();
        }
    }
}
