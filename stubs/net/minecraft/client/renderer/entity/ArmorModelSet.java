// Stand-in for Minecraft's ArmorModelSet (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity;

import java.util.function.Function;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;

/** One thing per armour slot (a layer location, or the model baked from it). */
public record ArmorModelSet<T>(T head, T chest, T legs, T feet) {
    public <U> ArmorModelSet<U> map(Function<? super T, ? extends U> function) {
        return new ArmorModelSet<>(function.apply(head), function.apply(chest), function.apply(legs), function.apply(feet));
    }

    public T get(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> head;
            case CHEST -> chest;
            case LEGS -> legs;
            case FEET -> feet;
            default -> throw new IllegalArgumentException("No armour model for slot " + slot);
        };
    }

    public static <M> ArmorModelSet<M> bake(ArmorModelSet<ModelLayerLocation> layers, EntityModelSet modelSet, Function<ModelPart, M> factory) {
        return layers.map(layer -> factory.apply(modelSet.bakeLayer(layer)));
    }
}
