// Stand-in for Minecraft's AttributeSupplier (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes a type has and their base values; each entity gets its own copies. */
public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public boolean hasAttribute(Attribute attribute) { return baseValues.containsKey(attribute); }

    public double getBaseValue(Attribute attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }

    public Map<Attribute, Double> baseValues() { return baseValues; }

    public AttributeInstance createInstance(Attribute attribute) {
        return hasAttribute(attribute) ? new AttributeInstance(attribute, baseValues.get(attribute)) : null;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder add(Attribute attribute) { return add(attribute, attribute.getDefaultValue()); }

        /**
         * Clamps the base value into the attribute's range as it is stored; the game keeps the
         * base value as given and clamps only the computed value.
         */
        public Builder add(Attribute attribute, double value) {
            values.put(attribute, attribute.sanitizeValue(value));
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
