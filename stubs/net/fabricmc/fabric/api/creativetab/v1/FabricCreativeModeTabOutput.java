// Stand-in for Fabric's FabricCreativeModeTabOutput (none is served); written from the mod's calls.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The contents of one creative tab being built; accept appends. */
public final class FabricCreativeModeTabOutput {
    private final CreativeModeTab tab;

    public FabricCreativeModeTabOutput(CreativeModeTab tab) { this.tab = tab; }

    public void accept(Item item) { tab.displayItems.add(new ItemStack(item)); }
}
