// Stand-in for Minecraft's BlockPos (none is served); written from the mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.IntArrayTag;

/** An immutable block position. Stored as an int array [x, y, z]. */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final Codec<BlockPos> CODEC = Codec.of(pos -> new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()}), tag -> {
        if (tag instanceof IntArrayTag a && a.value().length == 3) {
            return new BlockPos(a.value()[0], a.value()[1], a.value()[2]);
        }
        throw new IllegalArgumentException("Not a block position: " + tag);
    });

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(Vec3i by) {
        return offset(by.getX(), by.getY(), by.getZ());
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos above(int distance) {
        return offset(0, distance, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos below(int distance) {
        return offset(0, -distance, 0);
    }

    public BlockPos north() {
        return offset(0, 0, -1);
    }

    public BlockPos south() {
        return offset(0, 0, 1);
    }

    public BlockPos east() {
        return offset(1, 0, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    /** Squared distance from this block's centre to the point. */
    public double distToCenterSqr(net.minecraft.world.phys.Vec3 pos) {
        double dx = getX() + 0.5 - pos.x, dy = getY() + 0.5 - pos.y, dz = getZ() + 0.5 - pos.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    /** Packs x and z into 26 bits each and y into 12 bits. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
