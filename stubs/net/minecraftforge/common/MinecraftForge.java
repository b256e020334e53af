// Stand-in for Forge's MinecraftForge (none is served); written from the mod's calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** The game bus: server ticks and commands. */
    public static final IEventBus EVENT_BUS = new EventBus(false);

    private MinecraftForge() {}
}
