// Stand-in for Minecraft's RandomSource (none is served); written from the mod's calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Has no setSeed, fork or range helpers such as nextIntBetweenInclusive, all of which the game's
 * RandomSource offers.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime() ^ Double.doubleToLongBits(Math.random()));
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt() {
                return random.nextInt();
            }

            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            public long nextLong() {
                return random.nextLong();
            }

            public float nextFloat() {
                return random.nextFloat();
            }

            public double nextDouble() {
                return random.nextDouble();
            }

            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();
}
