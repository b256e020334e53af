// Stand-in for Minecraft's PathfinderMob (none is served); written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks by navigation; it panics for a few seconds after being hurt. */
public abstract class PathfinderMob extends Mob {
    private static final int PANIC_TICKS = 60;

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }

    /** Hurt by anything in the last 3 seconds. */
    public boolean isPanicking() { return isAlive() && tickCount - getLastHurtTimestamp() < PANIC_TICKS; }
}
