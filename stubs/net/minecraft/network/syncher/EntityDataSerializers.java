// Stand-in for Minecraft's EntityDataSerializers (none is served); written from the mod's calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * Copy only, by identity here; the real serializers also encode values for clients.
     */
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.of(v -> v);

    private EntityDataSerializers() {}
}
