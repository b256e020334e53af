// Stand-in for Minecraft's LivingEntityRenderState (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    /** Head yaw relative to the body, and pitch, in degrees. */
    public float yRot, xRot;
    public boolean isBaby, isPassenger, isDead;

    @Override
    public String pose() { return (isDead ? "dead" : isPassenger ? "riding" : "standing") + (isBaby ? " baby" : ""); }
}
