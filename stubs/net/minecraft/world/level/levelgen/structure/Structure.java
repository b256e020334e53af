// Stand-in for Minecraft's Structure (none is served); written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Stand-in: every structure is a small village built from a palette: a flattened square of ground
 * (radius 26) over subsoil, a well at the centre and three one-room houses 10 blocks out, each
 * with a door facing the well and a bed inside.
 */
public final class Structure {
    public static final int RADIUS = 26;
    private static final Direction[] HOUSES = {Direction.EAST, Direction.WEST, Direction.NORTH};
    private final Set<TagKey<Structure>> tags;
    private final Block ground;
    private final Block subsoil;
    private final Block wall;
    private final Block floor;
    private final Block roof;

    public Structure(Set<TagKey<Structure>> tags, Block ground, Block subsoil, Block wall, Block floor, Block roof) {
        this.tags = Set.copyOf(tags);
        this.ground = ground;
        this.subsoil = subsoil;
        this.wall = wall;
        this.floor = floor;
        this.roof = roof;
    }

    public boolean is(TagKey<Structure> tag) {
        // Tags are fixed at construction here, while Minecraft loads structure tags from data
        // packs.
        return tags.contains(tag);
    }

    /** Builds on the surface at the origin's column; the start's centre is the first free block above the well. */
    public StructureStart place(ServerLevel level, BlockPos origin) {
        // Writes every block in this one call. It flattens a 53 by 53 square from 3 below to 8
        // above the top block; with a surface height of 64, g is 63. Minecraft instead builds
        // villages from jigsaw pieces placed chunk by chunk that follow the terrain.
        int g = level.getHeight(Heightmap.Types.WORLD_SURFACE, origin.getX(), origin.getZ()) - 1;
        BlockPos base = new BlockPos(origin.getX(), g, origin.getZ());
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int dy = -3; dy <= 8; dy++) {
                    Block block = dy == 0 ? ground : dy < 0 ? subsoil : Blocks.AIR;
                    level.setBlock(base.offset(dx, dy, dz), block.defaultBlockState(), 3);
                }
            }
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean middle = dx == 0 && dz == 0;
                level.setBlock(base.offset(dx, 0, dz), (middle ? Blocks.WATER : Blocks.COBBLESTONE).defaultBlockState(), 3);
                if (!middle) {
                    level.setBlock(base.offset(dx, 1, dz), Blocks.COBBLESTONE.defaultBlockState(), 3);
                }
            }
        }
        for (Direction out : HOUSES) {
            buildHouse(level, base.relative(out, 10), out);
        }
        return new StructureStart(this, base.above(), base.offset(-RADIUS, -3, -RADIUS), base.offset(RADIUS, 8, RADIUS));
    }

    /** The foot halves of the village's beds. */
    public static List<BlockPos> bedPositions(StructureStart start) {
        List<BlockPos> beds = new ArrayList<>();
        for (Direction out : HOUSES) {
            beds.add(start.center().relative(out, 10));
        }
        return beds;
    }

    private void buildHouse(ServerLevel level, BlockPos center, Direction out) {
        for (int a = -2; a <= 2; a++) {
            for (int b = -2; b <= 2; b++) {
                boolean edge = Math.abs(a) == 2 || Math.abs(b) == 2;
                level.setBlock(center.offset(a, 0, b), floor.defaultBlockState(), 3);
                for (int y = 1; y <= 3; y++) {
                    level.setBlock(center.offset(a, y, b), (edge ? wall : Blocks.AIR).defaultBlockState(), 3);
                }
                level.setBlock(center.offset(a, 4, b), roof.defaultBlockState(), 3);
            }
        }
        Direction in = out.getOpposite();
        BlockPos door = center.relative(in, 2).above();
        BlockState doorState = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, in);
        level.setBlock(door, doorState.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 3);
        level.setBlock(door.above(), doorState.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, out);
        level.setBlock(center.above(), bed.setValue(BedBlock.PART, BedPart.FOOT), 3);
        level.setBlock(center.relative(out).above(), bed.setValue(BedBlock.PART, BedPart.HEAD), 3);
    }
}
