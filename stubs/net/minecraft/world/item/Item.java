// Stand-in for Minecraft's Item (none is served); written from the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;

/** One kind of item; its id is its key in BuiltInRegistries.ITEM. */
public class Item {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** The registry id, or null before the item is registered. */
    public Identifier getId() { return BuiltInRegistries.ITEM.getKey(this); }

    public String getDescriptionId() {
        Identifier id = getId();
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() {
        Identifier id = getId();
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;
        EntityType<?> spawnEggType;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** Makes the item a spawn egg for the type (read by SpawnEggItem). */
        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        public ResourceKey<Item> getId() { return id; }
    }
}
