// Stand-in for Forge's Event (none is served); written from the mod's calls.
package net.minecraftforge.eventbus.api;

/** Forge's events ride on the real net.neoforged.bus underneath. */
public abstract class Event extends net.neoforged.bus.api.Event {
}
