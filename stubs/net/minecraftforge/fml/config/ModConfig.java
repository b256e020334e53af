// Stand-in for Forge's ModConfig (none is served); written from the mod's calls.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** One config file of a mod: SERVER ones live in the world's serverconfig/ folder and load when the server starts. */
public final class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ForgeConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }

    public enum Type { COMMON, CLIENT, SERVER }
}
