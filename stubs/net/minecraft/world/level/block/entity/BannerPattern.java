// Stand-in for Minecraft's BannerPattern (none is served); written from the mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

/** One banner pattern: the id of its texture and the key of its name. */
public record BannerPattern(Identifier assetId, String translationKey) {
}
