/*
 * Renders princes with one of four skins chosen by the entity's variant. Extraction copies the
 * variant into a private render state subclass. getTextureLocation then maps the variant to a
 * texture through a switch that covers all four cases. The Jochi skin is the base-class texture
 * and the fallback when the state is not the subclass.
 */
package com.zalrerix.mongolians.client;

import static com.zalrerix.mongolians.Mongolians.MOD_ID;

import com.zalrerix.mongolians.core.MongolPrinceVariant;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

public final class MongolPrinceRenderer extends MongolRenderer<MongolPrinceEntity> {
    private static final Identifier JOCHI = texture("mongol_prince_jochi");
    private static final Identifier CHAGATAI = texture("mongol_prince_chagatai");
    private static final Identifier OGEDEI = texture("mongol_prince_ogedei");
    private static final Identifier TOLUI = texture("mongol_prince_tolui");

    public MongolPrinceRenderer(EntityRendererProvider.Context context) {
        super(context, JOCHI);
    }

    @Override
    public HumanoidRenderState createRenderState() {
        return new PrinceRenderState();
    }

    @Override
    public void extractRenderState(MongolPrinceEntity prince, HumanoidRenderState state, float partialTick) {
        super.extractRenderState(prince, state, partialTick);
        // The variant is copied again on every extraction, so a change on the entity shows up on
        // the next frame.
        if (state instanceof PrinceRenderState princeState) princeState.variant = prince.getVariant();
    }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        // A state of another type is treated as JOCHI, so it still resolves to a skin.
        return switch (state instanceof PrinceRenderState princeState
                ? princeState.variant
                : MongolPrinceVariant.JOCHI) {
            case JOCHI -> JOCHI;
            case CHAGATAI -> CHAGATAI;
            case OGEDEI -> OGEDEI;
            case TOLUI -> TOLUI;
        };
    }

    /**
     * Builds a path in the mod namespace; for example, "mongol_prince_tolui" becomes
     * textures/entity/mongol_prince_tolui.png.
     */
    private static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath(MOD_ID, "textures/entity/" + name + ".png");
    }

    private static final class PrinceRenderState extends HumanoidRenderState {
        /**
         * Starts as JOCHI, so a state read before any extraction still maps to a texture.
         */
        private MongolPrinceVariant variant = MongolPrinceVariant.JOCHI;
    }
}
