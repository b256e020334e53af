// Stand-in for Minecraft's TagValueInput (none is served); written from the mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** A ValueInput reading from a CompoundTag. */
public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Takes only the tag, whereas Minecraft's create also takes a problem reporter and a registry
     * lookup.
     */
    public static ValueInput create(CompoundTag tag) {
        return new TagValueInput(tag);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.read(key, codec);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return tag.getDoubleOr(key, fallback);
    }

    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    public Optional<Long> getLong(String key) {
        return tag.getLong(key);
    }

    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(TagValueInput::new);
    }

    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(tag.getCompoundOrEmpty(key));
    }

    public List<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> out = new ArrayList<>();
        for (Tag t : tag.getListOrEmpty(key)) {
            if (t instanceof CompoundTag c) {
                out.add(new TagValueInput(c));
            }
        }
        return out;
    }
}
