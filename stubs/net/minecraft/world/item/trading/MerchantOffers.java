// Stand-in for Minecraft's MerchantOffers (none is served); written from the mod's calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A merchant's list of offers. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}
