// Stand-in for Minecraft's ModelPart (none is served); written from the mod's calls.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

/** One named part of a model with its rotation and visibility (no cubes: nothing is drawn). */
public final class ModelPart {
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = Map.copyOf(children); }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** Back to the rest pose, children included. */
    public void resetPose() {
        setRotation(0.0F, 0.0F, 0.0F);
        children.values().forEach(ModelPart::resetPose);
    }
}
