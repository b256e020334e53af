// Stand-in for Minecraft's FloatTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public Number box() {
        return value;
    }

    public String toString() {
        return value + "f";
    }
}
