// Stand-in for Minecraft's ItemStack (none is served); written from the mod's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A count of one item with its data components (custom name, custom data, banner patterns ...). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Saves {id, count, components{...}}; an empty stack saves as an empty tag. */
    public static final Codec<ItemStack> CODEC = CompoundTag.CODEC.xmap(ItemStack::parse, ItemStack::save);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    /**
     * Reads the item's default size, while in Minecraft the stack's own max-stack-size component
     * decides it.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }

    /** Takes up to amount off this stack as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return this == EMPTY ? null : (T) components.remove(type); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.item == b.item && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag save(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        // An empty stack saves as an empty tag here, while Minecraft's ItemStack.CODEC fails on an
        // empty stack.
        if (stack.isEmpty()) return tag;
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item)));
        tag.putInt("count", stack.count);
        if (!stack.components.isEmpty()) {
            CompoundTag components = new CompoundTag();
            for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
                components.store(e.getKey().name(), (Codec) e.getKey().codec(), e.getValue());
            }
            tag.put("components", components);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemStack parse(CompoundTag tag) {
        Objects.requireNonNull(Items.AIR);
        String id = tag.getStringOr("id", "");
        Item item = id.isEmpty() ? null : BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        // A missing or unknown id gives EMPTY here instead of a decoding error as in Minecraft.
        if (item == null || item == Items.AIR) return EMPTY;
        // The count is not range-checked here, while Minecraft's codec accepts only 1 to 99.
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        CompoundTag components = tag.read("components", CompoundTag.CODEC).orElse(null);
        if (components != null) {
            for (DataComponentType<?> type : DataComponentType.all()) {
                components.read(type.name(), type.codec()).ifPresent(value -> stack.components.put(type, value));
            }
        }
        return stack;
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
