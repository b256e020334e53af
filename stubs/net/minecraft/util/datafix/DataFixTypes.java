// Stand-in for Minecraft's DataFixTypes (none is served); written from the mod's calls.
package net.minecraft.util.datafix;

/** Names the kind of saved data; the stand-in keeps no old formats to upgrade from. */
public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
