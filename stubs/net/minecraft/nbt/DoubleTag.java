// Stand-in for Minecraft's DoubleTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public Number box() {
        return value;
    }

    public String toString() {
        return value + "d";
    }
}
