// Stand-in for Minecraft's VoxelShape (none is served); written from the mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A block's shape as boxes in block-local coordinates (0..1), or moved into the world. */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    public boolean intersects(AABB box) {
        return boxes.stream().anyMatch(b -> b.intersects(box));
    }

    /** Whether one box fills the whole unit face on that side of a block-local shape. */
    public boolean coversFace(Direction side) {
        for (AABB b : boxes) {
            boolean fullX = b.minX <= 0 && b.maxX >= 1;
            boolean fullY = b.minY <= 0 && b.maxY >= 1;
            boolean fullZ = b.minZ <= 0 && b.maxZ >= 1;
            boolean covers = switch (side) {
                case DOWN -> b.minY <= 0 && fullX && fullZ;
                case UP -> b.maxY >= 1 && fullX && fullZ;
                case NORTH -> b.minZ <= 0 && fullX && fullY;
                case SOUTH -> b.maxZ >= 1 && fullX && fullY;
                case WEST -> b.minX <= 0 && fullY && fullZ;
                case EAST -> b.maxX >= 1 && fullY && fullZ;
            };
            if (covers) {
                return true;
            }
        }
        return false;
    }
}
