// Stand-in for Minecraft's SynchedEntityData (none is served); written from the mod's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values an entity shares with clients. Ids are numbered per class chain, as each defining class
 * continues after the ids of its superclasses. The stand-in keeps the values and a dirty flag.
 */
public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Object owner;
    private final Map<Integer, Item<?>> items;
    private boolean dirty;

    private SynchedEntityData(Object owner, Map<Integer, Item<?>> items) {
        this.owner = owner;
        this.items = items;
    }

    /**
     * No id cap here; the real class throws past 254.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = nextId(owner);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int nextId(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Integer next = NEXT_ID.get(c);
            if (next != null) return next;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> accessor) {
        Item<T> item = (Item<T>) items.get(accessor.id());
        if (item == null || item.accessor != accessor)
            throw new IllegalArgumentException("Data " + accessor.id() + " is not defined for " + owner.getClass().getSimpleName());
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Item<T> item = item(accessor);
        if (!java.util.Objects.equals(item.value, value)) {
            // Unlike the real class, a change does not call the owner's onSyncedDataUpdated, so
            // owners get no notice of it.
            item.value = accessor.serializer().copy(value);
            item.dirty = true;
            dirty = true;
        }
    }

    public boolean isDirty() { return dirty; }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) { this.accessor = accessor; this.value = value; }
    }

    public static final class Builder {
        private final Object owner;
        private final Map<Integer, Item<?>> items = new LinkedHashMap<>();

        public Builder(Object owner) { this.owner = owner; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id()))
                throw new IllegalArgumentException("Duplicate id " + accessor.id() + " for " + owner.getClass().getSimpleName());
            items.put(accessor.id(), new Item<>(accessor, value));
            return this;
        }

        /**
         * Builds even when some ids were never defined; the real builder throws for any unfilled
         * id.
         */
        public SynchedEntityData build() { return new SynchedEntityData(owner, items); }
    }
}
