// Stand-in for Minecraft's SpawnGroupData (none is served); written from the mod's calls.
package net.minecraft.world.entity;

/** Data shared by the members of one spawned group; finalizeSpawn passes it on. */
public interface SpawnGroupData {
}
