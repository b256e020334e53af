// Stand-in for Minecraft's FluidState (none is served); written from the mod's calls.
package net.minecraft.world.level.material;

/** The fluid a block holds, by fluid id; the empty state holds none. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    private final String fluid;

    public FluidState(String fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == null;
    }

    public String toString() {
        return fluid == null ? "minecraft:empty" : fluid;
    }
}
