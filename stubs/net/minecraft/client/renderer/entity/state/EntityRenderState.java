// Stand-in for Minecraft's EntityRenderState (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

/** What a renderer reads from an entity for one frame. */
public class EntityRenderState {
    /** Stand-in: the pose as the client frame prints it. */
    public String pose() { return "-"; }
}
