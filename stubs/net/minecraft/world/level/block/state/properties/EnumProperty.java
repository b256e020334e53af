// Stand-in for Minecraft's EnumProperty (none is served); written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class EnumProperty<E extends Enum<E>> extends Property<E> {
    private EnumProperty(String name, List<E> values) {
        super(name, values);
    }

    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type) {
        return new EnumProperty<>(name, List.of(type.getEnumConstants()));
    }

    @SafeVarargs
    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type, E... values) {
        return new EnumProperty<>(name, List.of(values));
    }

    /**
     * Lower-cases the constant name, where Minecraft uses each value's serialized name.
     */
    public String getName(E value) {
        return value.name().toLowerCase();
    }
}
