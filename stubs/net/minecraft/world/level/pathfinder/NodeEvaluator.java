// Stand-in for Minecraft's NodeEvaluator (none is served); written from the mod's calls.
package net.minecraft.world.level.pathfinder;

/** What a path may go through; the stand-in's straight-line paths consult the door setting. */
public class NodeEvaluator {
    private boolean canPassDoors = true;
    private boolean canOpenDoors;

    public boolean canPassDoors() { return canPassDoors; }
    public void setCanPassDoors(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
}
