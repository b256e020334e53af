// Stand-in for Minecraft's SpawnEggItem (none is served); written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

/** An item that names the entity type it spawns (set through Item.Properties.spawnEgg). */
public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        this.type = properties.spawnEggType;
    }

    /** The type this egg spawns; a loader's egg with a lazily supplied type overrides this. */
    public EntityType<?> getType() { return type; }
}
