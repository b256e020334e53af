// Stand-in for Minecraft's DefaultAttributes (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers by entity type: the vanilla ones below plus those the loaders put. */
public final class DefaultAttributes {
    /**
     * Holds only the eight types put below plus those passed to put; the game's table is fixed and
     * covers every living vanilla type.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
        SUPPLIERS.put(EntityType.WANDERING_TRADER, LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.MOVEMENT_SPEED, 0.5).build());
        SUPPLIERS.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().build());
        SUPPLIERS.put(EntityType.HORSE, AbstractHorse.createBaseHorseAttributes().build());
        SUPPLIERS.put(EntityType.DONKEY, AbstractHorse.createBaseHorseAttributes().add(Attributes.MOVEMENT_SPEED, 0.175).build());
        SUPPLIERS.put(EntityType.CAMEL, Camel.createAttributes().build());
        SUPPLIERS.put(EntityType.GOAT, Goat.createAttributes().build());
    }

    private DefaultAttributes() {}

    public static synchronized void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    /**
     * Throws for a type with no supplier, where the game's getSupplier returns null.
     */
    public static synchronized AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for entity type " + type);
        return supplier;
    }

    public static synchronized boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }
}
