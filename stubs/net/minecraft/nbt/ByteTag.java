// Stand-in for Minecraft's ByteTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public Number box() {
        return value;
    }

    public String toString() {
        return value + "b";
    }
}
