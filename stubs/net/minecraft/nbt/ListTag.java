// Stand-in for Minecraft's ListTag (none is served); written from the mod's calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public Tag get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public Tag set(int index, Tag tag) {
        return items.set(index, tag);
    }

    public void add(int index, Tag tag) {
        items.add(index, tag);
    }

    public Tag remove(int index) {
        return items.remove(index);
    }

    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : items) {
            out.add(t.copy());
        }
        return out;
    }

    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            out.append(i == 0 ? "" : ",").append(items.get(i));
        }
        return out.append(']').toString();
    }
}
