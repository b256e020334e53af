// Stand-in for Minecraft's IronGolemRenderState (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

public class IronGolemRenderState extends LivingEntityRenderState {
    /** none, low, medium or high, from the health left. */
    public String crackiness = "none";

    @Override
    public String pose() { return super.pose() + " cracks=" + crackiness; }
}
