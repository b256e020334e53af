// Stand-in for Minecraft's StructureStart (none is served); written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/** A placed structure: what it is, its centre and the box it covers (inclusive corners). */
public record StructureStart(Structure structure, BlockPos center, BlockPos min, BlockPos max) {
    public Structure getStructure() {
        return structure;
    }

    /** Whether pos lies within the box grown by the given number of 16-block sections on each side. */
    public boolean isWithinSections(BlockPos pos, int sections) {
        return within(pos.getX(), min.getX(), max.getX(), sections) && within(pos.getY(), min.getY(), max.getY(), sections)
                && within(pos.getZ(), min.getZ(), max.getZ(), sections);
    }

    private static boolean within(int v, int lo, int hi, int sections) {
        return (v >> 4) >= (lo >> 4) - sections && (v >> 4) <= (hi >> 4) + sections;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltinStructures.registry().getKey(structure).toString());
        tag.store("Center", BlockPos.CODEC, center);
        tag.store("Min", BlockPos.CODEC, min);
        tag.store("Max", BlockPos.CODEC, max);
        return tag;
    }

    /** Null when the structure type is unknown or a corner is missing. */
    public static StructureStart load(CompoundTag tag) {
        Structure structure = tag.getString("id").map(Identifier::tryParse).map(BuiltinStructures.registry()::getValue).orElse(null);
        BlockPos center = tag.read("Center", BlockPos.CODEC).orElse(null);
        BlockPos min = tag.read("Min", BlockPos.CODEC).orElse(null);
        BlockPos max = tag.read("Max", BlockPos.CODEC).orElse(null);
        return structure == null || center == null || min == null || max == null ? null : new StructureStart(structure, center, min, max);
    }
}
