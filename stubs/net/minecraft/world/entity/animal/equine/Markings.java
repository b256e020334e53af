// Stand-in for Minecraft's horse Markings (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal.equine;

/** The white or black markings over a horse's coat. */
public enum Markings {
    NONE(0), WHITE(1), WHITE_FIELD(2), WHITE_DOTS(3), BLACK_DOTS(4);

    private final int id;

    Markings(int id) { this.id = id; }

    public int getId() { return id; }

    public static Markings byId(int id) {
        for (Markings m : values()) if (m.id == id) return m;
        return NONE;
    }
}
