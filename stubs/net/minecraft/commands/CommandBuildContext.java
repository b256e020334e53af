// Stand-in for Minecraft's CommandBuildContext (none is served); written for the loaders' command-registration events.
package net.minecraft.commands;

/** What command arguments may look up while the tree is built; the stand-in's arguments need nothing from it. */
public interface CommandBuildContext {
}
