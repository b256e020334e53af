// Stand-in for Minecraft's ComponentSerialization (none is served); written for saving custom names (items, entities).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;

/** Saves a component as a tag: {text} or {translate, with[]}, plus extra[] for appended siblings. */
public final class ComponentSerialization {
    /**
     * Every component is saved as a compound here, and a bare string tag fails to decode, whereas
     * Minecraft's codec writes plain unstyled text as a string.
     */
    public static final Codec<Component> CODEC = CompoundTag.CODEC.xmap(ComponentSerialization::decode, ComponentSerialization::encode);
    private static final Codec<List<CompoundTag>> LIST = CompoundTag.CODEC.listOf();

    private ComponentSerialization() {}

    /**
     * No style is saved, whereas Minecraft's codec also writes colour, formatting and click
     * events.
     */
    public static CompoundTag encode(Component component) {
        CompoundTag tag = new CompoundTag();
        MutableComponent m = component instanceof MutableComponent ? (MutableComponent) component : Component.literal(component.getString());
        if (m.getKey() != null) {
            tag.putString("translate", m.getKey());
            List<CompoundTag> with = new ArrayList<>();
            for (Object arg : m.getArgs()) with.add(encode(arg instanceof Component ? (Component) arg : Component.literal(String.valueOf(arg))));
            if (!with.isEmpty()) tag.store("with", LIST, with);
        } else {
            tag.putString("text", m.getText());
        }
        List<CompoundTag> extra = new ArrayList<>();
        for (Component sibling : component.getSiblings()) extra.add(encode(sibling));
        if (!extra.isEmpty()) tag.store("extra", LIST, extra);
        return tag;
    }

    public static Component decode(CompoundTag tag) {
        MutableComponent result;
        String key = tag.getString("translate").orElse(null);
        if (key != null) {
            List<CompoundTag> with = tag.read("with", LIST).orElse(List.of());
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = decode(with.get(i));
            result = Component.translatable(key, args);
        } else {
            result = Component.literal(tag.getStringOr("text", ""));
        }
        for (CompoundTag sibling : tag.read("extra", LIST).orElse(List.of())) result.append(decode(sibling));
        return result;
    }
}
