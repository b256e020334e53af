// Stand-in for Minecraft's LongTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public Number box() {
        return value;
    }

    public String toString() {
        return value + "L";
    }
}
