// Stand-in for Minecraft's BooleanProperty (none is served); written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, List.of(false, true));
    }

    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }

    public String getName(Boolean value) {
        return value.toString();
    }
}
