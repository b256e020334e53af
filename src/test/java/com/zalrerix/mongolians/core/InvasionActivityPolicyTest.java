/*
 * Pins the stall counter. recordSample adds 100 for an idle sample, treats a negative count as
 * zero, resets to 0 when any of its three flags is set, and caps at 6000. Recovery fires at 1200
 * and 4800 but not at 0, 1300 or 6000, and despawn starts at 6000.
 */
package com.zalrerix.mongolians.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InvasionActivityPolicyTest {
    @Test
    void stallCounterRecoveryAndDespawn() {
        assertEquals(100, InvasionActivityPolicy.recordSample(0, false, false, false));
        assertEquals(100, InvasionActivityPolicy.recordSample(-500, false, false, false));
        assertEquals(0, InvasionActivityPolicy.recordSample(3000, true, false, false));
        assertEquals(0, InvasionActivityPolicy.recordSample(3000, false, true, false));
        assertEquals(0, InvasionActivityPolicy.recordSample(3000, false, false, true));
        // 5950 plus 100 would be 6050, so the cap returns 6000.
        assertEquals(6000, InvasionActivityPolicy.recordSample(5950, false, false, false));
        assertEquals(6000, InvasionActivityPolicy.recordSample(6000, false, false, false));
        assertTrue(InvasionActivityPolicy.shouldRecover(1200) && InvasionActivityPolicy.shouldRecover(4800));
        assertFalse(InvasionActivityPolicy.shouldRecover(0) || InvasionActivityPolicy.shouldRecover(1300)
                || InvasionActivityPolicy.shouldRecover(6000));
        assertFalse(InvasionActivityPolicy.shouldDespawn(5900));
        assertTrue(InvasionActivityPolicy.shouldDespawn(6000));
    }
}
