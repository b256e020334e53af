// Stand-in for Minecraft's EntityRendererProvider (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.world.entity.Entity;

/** Creates the renderer of an entity type once the client's models are there. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EntityModelSet modelSet;
        private final EquipmentLayerRenderer equipmentRenderer;

        public Context(EntityModelSet modelSet, EquipmentLayerRenderer equipmentRenderer) {
            this.modelSet = modelSet;
            this.equipmentRenderer = equipmentRenderer;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }

        public EntityModelSet getModelSet() { return modelSet; }

        public EquipmentLayerRenderer getEquipmentRenderer() { return equipmentRenderer; }
    }
}
