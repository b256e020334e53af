/*
 * Builds and recognizes a war-standard item: a white banner with two black patterns, a
 * translatable custom name and a boolean marker in its custom data. Recognition checks only the
 * item type and the marker. A white banner that merely carries the same name or patterns does not
 * match, and one with the marker matches even if it has been renamed.
 */
package com.zalrerix.mongolians.entity;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BannerPatterns;

public final class MongolWarStandard {
    private static final String NAME_KEY = "item.mongolians.mongol_war_standard";
    private static final String MARKER_KEY = "MongoliansWarStandard";

    private MongolWarStandard() {
    }

    public static ItemStack create(RegistryAccess registryAccess) {
        ItemStack stack = new ItemStack(Items.BANNER.white());
        // Both the registry lookup and each pattern lookup throw if the entry is absent.
        HolderGetter<BannerPattern> patterns = registryAccess.lookupOrThrow(Registries.BANNER_PATTERN);
        stack.set(DataComponents.BANNER_PATTERNS, new BannerPatternLayers.Builder()
                .add(patterns.getOrThrow(BannerPatterns.CIRCLE_MIDDLE), DyeColor.BLACK)
                .add(patterns.getOrThrow(BannerPatterns.TRIANGLES_BOTTOM), DyeColor.BLACK)
                .build());

        // This marker is the only thing is() tests beyond the item type.
        CompoundTag marker = new CompoundTag();
        marker.putBoolean(MARKER_KEY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(marker));
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(NAME_KEY));
        return stack;
    }

    public static boolean is(ItemStack stack) {
        // The cheap item-type test comes first, so stacks that are not white banners never read
        // their custom data.
        if (!stack.is(Items.BANNER.white())) {
            return false;
        }
        CustomData markerData = stack.get(DataComponents.CUSTOM_DATA);
        // Missing custom data, or a missing marker key, counts as false.
        return markerData != null && markerData.copyTag().getBooleanOr(MARKER_KEY, false);
    }
}
