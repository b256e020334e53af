// Stand-in for Minecraft's DifficultyInstance (none is served); written from the mod's calls.
package net.minecraft.world;

/**
 * The local difficulty at a place and time: the base difficulty raised as the world ages (up to
 * +50% after 60 in-game days) and on bright-moon nights (up to +25%). Peaceful stays 0.
 */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long gameTime, long dayTime) {
        this.base = base;
        if (base == Difficulty.PEACEFUL) {
            this.effective = 0.0F;
        } else {
            float age = Math.min(1.0F, gameTime / (60.0F * 24000.0F));
            int moonPhase = (int) (Math.floorDiv(dayTime, 24000L) % 8L);
            float moon = Math.abs(4 - moonPhase) / 4.0F;
            this.effective = base.getId() * (1.0F + 0.5F * age + 0.25F * moon);
        }
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effective;
    }

}
