// Stand-in for NeoForge's ModConfig (none is served); written from the mod's calls.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One config file of a mod: SERVER ones live in the world's serverconfig/ folder and load when the server starts. */
public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
