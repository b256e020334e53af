// Stand-in for Minecraft's PermissionCheck (none is served); written from the mod's calls (Commands.LEVEL_GAMEMASTERS.check).
package net.minecraft.server.permissions;

/** A required operator level, tested against a source's permissions. */
public final class PermissionCheck {
    private final int requiredLevel;

    public PermissionCheck(int requiredLevel) { this.requiredLevel = requiredLevel; }

    public int requiredLevel() { return requiredLevel; }
    public boolean check(PermissionSet permissions) { return permissions.hasLevel(requiredLevel); }
}
