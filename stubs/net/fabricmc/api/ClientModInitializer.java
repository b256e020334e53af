// Stand-in for Fabric's ClientModInitializer (none is served); written from the mod's calls.
package net.fabricmc.api;

/** The "client" entrypoint of fabric.mod.json, run after every "main" one. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
