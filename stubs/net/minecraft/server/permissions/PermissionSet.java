// Stand-in for Minecraft's PermissionSet (none is served); written from the mod's calls (CommandSourceStack.permissions()).
package net.minecraft.server.permissions;

/** What a command source may do: an operator level from 0 (everyone) to 4 (owner, the console). */
public final class PermissionSet {
    private static final PermissionSet[] LEVELS = new PermissionSet[5];
    private final int level;

    private PermissionSet(int level) { this.level = level; }

    public static PermissionSet ofLevel(int level) {
        int clamped = Math.max(0, Math.min(4, level));
        if (LEVELS[clamped] == null) LEVELS[clamped] = new PermissionSet(clamped);
        return LEVELS[clamped];
    }

    public int level() { return level; }
    public boolean hasLevel(int required) { return level >= required; }
    @Override public String toString() { return "PermissionSet[level=" + level + "]"; }
}
