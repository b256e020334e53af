// Stand-in for Minecraft's IntArrayTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    public Tag copy() {
        return new IntArrayTag(value.clone());
    }

    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(value, t.value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) {
            out.append(i == 0 ? "" : ",").append(value[i]);
        }
        return out.append(']').toString();
    }
}
