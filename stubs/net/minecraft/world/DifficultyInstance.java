// Stand-in for Minecraft's DifficultyInstance (none is served); written from the mod's calls.
package net.minecraft.world;

/** The local difficulty at a place and time; only its base difficulty is kept. */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
}
