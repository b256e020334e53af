// Stand-in for Minecraft's UUIDUtil (none is served); written from the mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.StringTag;

/** UUIDs are stored as four ints, most significant first; a UUID string is read too. */
public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(UUIDUtil::toTag, tag -> {
        if (tag instanceof IntArrayTag a && a.value().length == 4) {
            int[] v = a.value();
            return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
        }
        if (tag instanceof StringTag s) {
            return UUID.fromString(s.value());
        }
        throw new IllegalArgumentException("Not a UUID: " + tag);
    });

    private UUIDUtil() {
    }

    private static IntArrayTag toTag(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** The id a player without an account gets, derived from the name. */
    public static UUID createOfflinePlayerUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
