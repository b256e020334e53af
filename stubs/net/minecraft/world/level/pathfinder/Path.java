// Stand-in for Minecraft's Path (none is served); written from the mod's calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * A walk toward a target: straight-line points on the ground up to the last one reachable.
 * canReach() tells whether that last point is within the requested accuracy of the target.
 */
public class Path {
    private final List<Vec3> points;
    private final BlockPos target;
    private final boolean reached;
    private int nextIndex;

    public Path(List<Vec3> points, BlockPos target, boolean reached) {
        this.points = List.copyOf(points);
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() { return reached; }
    public BlockPos getTarget() { return target; }
    public int getNodeCount() { return points.size(); }
    public Vec3 getEndPoint() { return points.isEmpty() ? null : points.get(points.size() - 1); }
    public int getNextNodeIndex() { return nextIndex; }
    public void advance() { nextIndex++; }
    public boolean isDone() { return nextIndex >= points.size(); }
    public Vec3 getNextPoint() { return points.get(Math.min(nextIndex, points.size() - 1)); }

    @Override
    public String toString() { return "Path[to " + target + ", " + points.size() + " points, reach=" + reached + "]"; }
}
