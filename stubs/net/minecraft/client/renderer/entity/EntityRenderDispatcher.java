// Stand-in for Minecraft's EntityRenderDispatcher (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * The stand-in client: holds one renderer per entity type and, each frame, renders every entity of a level
 * (render state, texture, model pose), printing "[Client] <type> <uuid> -> <texture> <pose>" when that changes.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers;
    private final Map<UUID, String> shown = new HashMap<>();

    public EntityRenderDispatcher() {
        renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(new EntityModelSet(), new EquipmentLayerRenderer()));
    }

    /** Creates the renderers now and runs a frame every 20 server ticks. */
    public static EntityRenderDispatcher attach(MinecraftServer server) {
        EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
        System.out.println("[Client] " + dispatcher.renderers.size() + " entity renderers created");
        server.tickEndHooks.add(s -> {
            if (s.getTickCount() % 20 == 0) dispatcher.frame(s.overworld().getAllEntities());
        });
        return dispatcher;
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E, ?> getRenderer(E entity) {
        return (EntityRenderer<? super E, ?>) renderers.get(entity.getType());
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> getRenderers() { return Map.copyOf(renderers); }

    public void frame(Iterable<? extends Entity> entities) {
        Set<UUID> seen = new HashSet<>();
        for (Entity entity : entities) {
            EntityRenderer<? super Entity, ?> renderer = getRenderer(entity);
            if (renderer == null) continue;
            seen.add(entity.getUUID());
            String view;
            try {
                view = render(renderer, entity);
            } catch (RuntimeException e) {
                view = "render failed: " + e;
            }
            if (!view.equals(shown.put(entity.getUUID(), view))) {
                System.out.println("[Client] " + entity.getType() + " " + entity.getUUID() + " -> " + view);
            }
        }
        shown.keySet().retainAll(seen);
    }

    /** "<texture> <pose>" for one frame of the entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <E extends Entity, S extends EntityRenderState> String render(EntityRenderer<E, S> renderer, E entity) {
        S state = renderer.createRenderState(entity, 1.0F);
        renderer.render(state);
        String texture = renderer instanceof LivingEntityRenderer living ? String.valueOf(living.getTextureLocation((LivingEntityRenderState) state)) : "-";
        return texture + " " + state.pose();
    }
}
