// Stand-in for Minecraft's BlockTags (none is served); written from the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("leaves"));
    public static final TagKey<Block> PLANKS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("planks"));

    private BlockTags() {
    }
}
