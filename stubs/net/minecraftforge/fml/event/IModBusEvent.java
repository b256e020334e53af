// Stand-in for Forge's IModBusEvent (none is served); written from the mod's calls.
package net.minecraftforge.fml.event;

/** Marks the events that are posted on a mod's own bus; the mod bus takes only these, MinecraftForge.EVENT_BUS none of them. */
public interface IModBusEvent {
}
