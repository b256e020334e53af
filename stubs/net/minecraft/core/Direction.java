// Stand-in for Minecraft's Direction (none is served); written from the mod's calls.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Direction getOpposite() {
        return fromStep(-stepX, -stepY, -stepZ);
    }

    /** Seen from above: north turns to east, east to south. */
    public Direction getClockWise() {
        // Up and down return themselves in this stub, while Minecraft's getClockWise throws
        // IllegalStateException for them.
        return stepY != 0 ? this : fromStep(-stepZ, 0, stepX);
    }

    public Direction getCounterClockWise() {
        return stepY != 0 ? this : fromStep(stepZ, 0, -stepX);
    }

    private static Direction fromStep(int x, int y, int z) {
        for (Direction d : values()) {
            if (d.stepX == x && d.stepY == y && d.stepZ == z) {
                return d;
            }
        }
        throw new IllegalArgumentException();
    }

    public String getName() {
        return name().toLowerCase();
    }

    public String toString() {
        return getName();
    }
}
