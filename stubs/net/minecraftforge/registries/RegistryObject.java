// Stand-in for Forge's RegistryObject (none is served); written from the mod's calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** A registry entry known by its id before it is registered; get() works once the RegisterEvent has run. */
public final class RegistryObject<T> implements Supplier<T> {
    private final Identifier id;
    private T value;

    RegistryObject(Identifier id) { this.id = id; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public Identifier getId() { return id; }

    @SuppressWarnings("unchecked")
    void bind(Object value) { this.value = (T) value; }
}
