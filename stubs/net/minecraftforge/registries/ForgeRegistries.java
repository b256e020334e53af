// Stand-in for Forge's ForgeRegistries (none is served); written from the mod's calls.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = () -> Registries.ENTITY_TYPE;
    public static final IForgeRegistry<Item> ITEMS = () -> Registries.ITEM;

    private ForgeRegistries() {}
}
