// Stand-in for Minecraft's MerchantOffer (none is served); written from the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: a cost, a result, how often it may be used, the experience it gives and its price multiplier. */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int uses;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getCostA() { return baseCostA.itemStack(); }
    public ItemStack getResult() { return result; }
    public ItemStack assemble() { return result.copy(); }
    public int getUses() { return uses; }
    public int getMaxUses() { return maxUses; }
    public int getXp() { return xp; }
    public float getPriceMultiplier() { return priceMultiplier; }
    public boolean isOutOfStock() { return uses >= maxUses; }
    public void increaseUses() { uses++; }

    /** True when the offered stack pays this trade's cost and the trade is still in stock. */
    public boolean satisfiedBy(ItemStack payment) {
        return !isOutOfStock() && baseCostA.test(payment) && payment.getCount() >= baseCostA.count();
    }

    /** Takes the cost from the payment and counts one use; false (nothing taken) when it does not pay. */
    public boolean take(ItemStack payment) {
        if (!satisfiedBy(payment)) return false;
        payment.shrink(baseCostA.count());
        increaseUses();
        return true;
    }

    @Override
    public String toString() { return getCostA() + " -> " + result + " (" + uses + "/" + maxUses + ")"; }
}
