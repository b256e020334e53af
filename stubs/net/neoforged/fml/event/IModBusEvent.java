// Stand-in for NeoForge's IModBusEvent (none is served); written from the mod's calls.
package net.neoforged.fml.event;

/** Marks the events that are posted on a mod's own bus; the mod bus takes only these, NeoForge.EVENT_BUS none of them. */
public interface IModBusEvent {
}
