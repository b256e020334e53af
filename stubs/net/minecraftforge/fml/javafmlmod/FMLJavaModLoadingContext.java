// Stand-in for Forge's FMLJavaModLoadingContext (none is served); written from the mod's calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

/** Active only while the loader constructs a mod's @Mod class. */
public class FMLJavaModLoadingContext extends ModLoadingContext {
    private static FMLJavaModLoadingContext active;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(String modId, IEventBus modEventBus) {
        super(modId);
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get() {
        if (active == null) throw new IllegalStateException("No mod is being constructed");
        return active;
    }

    /** Stand-in for the loader's bookkeeping: the context made active while the mod is constructed (null after). */
    public static void setActive(FMLJavaModLoadingContext context) { active = context; }

    public IEventBus getModEventBus() { return modEventBus; }
}
