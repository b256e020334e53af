// Stand-in for Minecraft's Tag (none is served); written from the mod's calls.
package net.minecraft.nbt;

/** A value of the stand-in's tag tree; toString() gives its SNBT text (read back by TagParser). */
public interface Tag {
    Tag copy();
}
