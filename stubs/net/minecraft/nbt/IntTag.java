// Stand-in for Minecraft's IntTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public Number box() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
