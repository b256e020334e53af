// Stand-in for Minecraft's AttributeMap (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The attribute instances of one entity, made from its type's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        for (Attribute attribute : supplier.baseValues().keySet()) instances.put(attribute, supplier.createInstance(attribute));
    }

    public AttributeInstance getInstance(Attribute attribute) { return instances.get(attribute); }
    public boolean hasAttribute(Attribute attribute) { return instances.containsKey(attribute); }
    public Collection<AttributeInstance> getInstances() { return instances.values(); }

    public double getValue(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }
}
