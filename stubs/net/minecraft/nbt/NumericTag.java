// Stand-in for Minecraft's NumericTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();

    default Tag copy() {
        return this;
    }
}
