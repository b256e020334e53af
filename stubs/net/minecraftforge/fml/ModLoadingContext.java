// Stand-in for Forge's ModLoadingContext (none is served); written from the mod's calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The context of the mod being constructed. */
public class ModLoadingContext {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    protected ModLoadingContext(String modId) { this.modId = modId; }

    public static ModLoadingContext get() { return FMLJavaModLoadingContext.get(); }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        for (ModConfig config : configs) {
            if (config.getFileName().equals(fileName)) throw new IllegalArgumentException("Config file " + fileName + " is already registered by " + modId);
        }
        configs.add(new ModConfig(type, spec, fileName));
    }

    public List<ModConfig> getConfigs() { return List.copyOf(configs); }
}
