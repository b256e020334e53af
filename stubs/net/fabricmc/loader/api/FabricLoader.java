// Stand-in for Fabric's FabricLoader (none is served); written from the mod's calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The working folder the game was started in. */
    public Path getGameDir() { return Path.of(System.getProperty("user.dir")).toAbsolutePath(); }

    /** config/ in the game folder. */
    public Path getConfigDir() { return getGameDir().resolve("config"); }
}
