// Stand-in for Minecraft's ValueInput (none is served); written from the mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;

/** Where an object reads its saved values back by key; missing or mistyped values fall back. */
public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    Optional<String> getString(String key);

    Optional<Integer> getInt(String key);

    Optional<Long> getLong(String key);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    /** The compounds of a list under the key, empty when absent. */
    List<ValueInput> childrenListOrEmpty(String key);
}
