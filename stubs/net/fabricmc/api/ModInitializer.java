// Stand-in for Fabric's ModInitializer (none is served); written from the mod's calls.
package net.fabricmc.api;

/** The "main" entrypoint of fabric.mod.json. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
