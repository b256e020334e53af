// Stand-in for Minecraft's Difficulty (none is served); written from the mod's calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int getId() {
        return ordinal();
    }

    public String getKey() {
        return name().toLowerCase();
    }

    public static Difficulty byId(int id) {
        return values()[Math.floorMod(id, values().length)];
    }

    /** Null for an unknown name. */
    public static Difficulty byName(String name) {
        for (Difficulty d : values()) {
            if (d.getKey().equals(name)) {
                return d;
            }
        }
        return null;
    }
}
