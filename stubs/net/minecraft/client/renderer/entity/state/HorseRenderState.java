// Stand-in for Minecraft's HorseRenderState (none is served); written from the mod's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.animal.equine.Markings;
import net.minecraft.world.entity.animal.equine.Variant;
import net.minecraft.world.item.ItemStack;

public class HorseRenderState extends LivingEntityRenderState {
    public Variant variant = Variant.WHITE;
    public Markings markings = Markings.NONE;
    public boolean isSaddled, isRidden;
    public ItemStack bodyArmorItem = ItemStack.EMPTY;

    @Override
    public String pose() {
        return super.pose() + " markings=" + markings.name().toLowerCase() + (isSaddled ? " saddled" : "")
                + (bodyArmorItem.isEmpty() ? "" : " armor=" + bodyArmorItem.getItem()) + (isRidden ? " ridden" : "");
    }
}
