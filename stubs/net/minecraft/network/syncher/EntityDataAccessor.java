// Stand-in for Minecraft's EntityDataAccessor (none is served); written from the mod's calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
