// Stand-in for DataFixerUpper's Codec (none is served); written from the mod's calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Turns values into tags and back; decode throws IllegalArgumentException for a tag of the wrong shape. */
public interface Codec<A> {
    /**
     * DataFixerUpper codecs work through DynamicOps and report failure in a DataResult; this stub
     * works on NBT tags directly and throws instead.
     */
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            public A decode(Tag tag) {
                if (tag == null) {
                    throw new IllegalArgumentException("Missing value");
                }
                return decoder.apply(tag);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            ListTag out = new ListTag();
            for (A a : list) {
                out.add(encode(a));
            }
            return out;
        }, tag -> {
            if (!(tag instanceof ListTag in)) {
                throw new IllegalArgumentException("Not a list: " + tag);
            }
            List<A> out = new ArrayList<>();
            for (Tag t : in) {
                out.add(decode(t));
            }
            return List.copyOf(out);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), t -> to.apply(decode(t)));
    }
}
