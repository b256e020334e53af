/*
 * Renders civilians with the shared humanoid renderer and switches to a red-handed skin when the
 * entity reports painted hands. The renderer creates its own render state subclass, copies the
 * flag into it during extraction, and reads it back when it picks the texture.
 */
package com.zalrerix.mongolians.client;

import static com.zalrerix.mongolians.Mongolians.MOD_ID;

import com.zalrerix.mongolians.entity.MongolCivilianEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

public final class MongolCivilianRenderer extends MongolRenderer<MongolCivilianEntity> {
    private static final Identifier NORMAL_TEXTURE =
            Identifier.fromNamespaceAndPath(MOD_ID, "textures/entity/mongol_civilian.png");
    private static final Identifier RED_HANDS_TEXTURE =
            Identifier.fromNamespaceAndPath(MOD_ID, "textures/entity/mongol_civilian_hands_red.png");

    public MongolCivilianRenderer(EntityRendererProvider.Context context) {
        // The normal skin goes to the base class as its fixed texture, but getTextureLocation
        // below overrides that choice.
        super(context, NORMAL_TEXTURE);
    }

    @Override
    public HumanoidRenderState createRenderState() {
        return new CivilianRenderState();
    }

    @Override
    public void extractRenderState(MongolCivilianEntity civilian, HumanoidRenderState state, float partialTick) {
        super.extractRenderState(civilian, state, partialTick);
        // Only the private subclass can carry the flag; any other state is left untouched.
        if (state instanceof CivilianRenderState civilianState) {
            civilianState.handsPaintedRed = civilian.isHandsPaintedRed();
        }
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        // A state that is not the civilian subclass, or has the flag false, gets the normal
        // texture.
        return state instanceof CivilianRenderState civilianState && civilianState.handsPaintedRed
                ? RED_HANDS_TEXTURE
                : NORMAL_TEXTURE;
    }

    private static final class CivilianRenderState extends HumanoidRenderState {
        private boolean handsPaintedRed;
    }
}
