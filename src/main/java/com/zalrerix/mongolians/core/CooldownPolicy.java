/*
 * Draws a random delay in ticks between a minimum and a maximum, both inclusive, after forcing the
 * minimum to at least 1 and the maximum to at least the minimum.
 */
package com.zalrerix.mongolians.core;

import java.util.Random;

public final class CooldownPolicy {

    private CooldownPolicy() {
    }

    public static long nextDelay(long minimumTicks, long maximumTicks, Random random) {
        long minimum = Math.max(1L, minimumTicks);
        long maximum = Math.max(minimum, maximumTicks);
        long range = maximum - minimum;
        if (range == 0L) {
            return minimum;
        }

        // Clearing the sign bit keeps the remainder non-negative, so 72_000 and 168_000 give a
        // result from 72_000 through 168_000.
        long candidate = random.nextLong() & Long.MAX_VALUE;
        return minimum + (candidate % (range + 1L));
    }
}
