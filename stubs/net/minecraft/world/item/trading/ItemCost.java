// Stand-in for Minecraft's ItemCost (none is served); written from the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What a trade asks for: a count of one item. */
public record ItemCost(Item item, int count) {
    public ItemCost(Item item) { this(item, 1); }

    public ItemStack itemStack() { return new ItemStack(item, count); }

    /** True when the stack is this item (its count is checked by the offer). */
    public boolean test(ItemStack stack) { return stack.is(item); }
}
