// Stand-in for Minecraft's DoorHingeSide (none is served); written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT
}
