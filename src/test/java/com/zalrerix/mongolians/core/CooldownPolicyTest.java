/*
 * Checks that nextDelay stays within min and max inclusive and reaches both ends over 500 seeds.
 * It also covers a hostile negative draw, a max below the min (which yields the min), and a floor
 * of one tick.
 */
package com.zalrerix.mongolians.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class CooldownPolicyTest {
    @Test
    void delayStaysWithinBounds() {
        boolean low = false, high = false;
        for (int seed = 0; seed < 500; seed++) {
            long delay = CooldownPolicy.nextDelay(10, 13, new Random(seed));
            assertTrue(delay >= 10 && delay <= 13, "delay " + delay);
            low |= delay == 10;
            high |= delay == 13;
        }
        assertTrue(low && high, "both ends are reachable");
        // nextLong always returns a large negative number, so a plain remainder would come out
        // negative; the result must still fall within 100 to 200.
        Random negative = new Random() {
            @Override public long nextLong() { return Long.MIN_VALUE + 5; }
        };
        long delay = CooldownPolicy.nextDelay(100, 200, negative);
        assertTrue(delay >= 100 && delay <= 200, "negative draw gave " + delay);
        assertEquals(500, CooldownPolicy.nextDelay(500, 100, new Random(1)), "max below min");
        // Both bounds are zero or below, yet the delay is still one tick.
        assertEquals(1, CooldownPolicy.nextDelay(-5, 0, new Random(1)), "at least one tick");
    }
}
