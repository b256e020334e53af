// Stand-in for Minecraft's Attribute (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

/** A named numeric property of living entities, with a default and a legal range. */
public class Attribute {
    private final String id;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String getId() { return id; }
    public double getDefaultValue() { return defaultValue; }
    public double sanitizeValue(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }

    @Override
    public String toString() { return id; }
}
