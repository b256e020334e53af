// Stand-in for Minecraft's AttributeInstance (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

/** One attribute of one entity: its base value, kept within the attribute's range. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue() { return attribute.sanitizeValue(baseValue); }
}
