// Stand-in for Minecraft's MobCategory (none is served); written from the mod's calls.
package net.minecraft.world.entity;

/** Spawn group of a type; persistent categories are not removed for being far from players. */
public enum MobCategory {
    MONSTER("monster", false, 128),
    CREATURE("creature", true, 128),
    AMBIENT("ambient", false, 128),
    WATER_CREATURE("water_creature", false, 128),
    MISC("misc", true, 128);

    private final String name;
    private final boolean persistent;
    private final int despawnDistance;

    MobCategory(String name, boolean persistent, int despawnDistance) {
        this.name = name;
        this.persistent = persistent;
        this.despawnDistance = despawnDistance;
    }

    public String getName() { return name; }
    public boolean isPersistent() { return persistent; }
    public int getDespawnDistance() { return despawnDistance; }
}
