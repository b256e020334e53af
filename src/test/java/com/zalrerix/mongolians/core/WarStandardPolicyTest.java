/*
 * Pins how many soldiers carry a war standard, and which soldier kinds may carry one. Archers are
 * excluded.
 */
package com.zalrerix.mongolians.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WarStandardPolicyTest {
    @Test
    void bearerCountsAndEligibility() {
        // By the first argument, 2 gives no bearer, 3 to 9 give one and 10 gives two. The second
        // argument caps the result.
        assertEquals(0, WarStandardPolicy.bearerCount(2, 2));
        assertEquals(1, WarStandardPolicy.bearerCount(3, 3));
        assertEquals(1, WarStandardPolicy.bearerCount(9, 9));
        assertEquals(2, WarStandardPolicy.bearerCount(10, 10));
        assertEquals(1, WarStandardPolicy.bearerCount(10, 1), "never more than the eligible");
        // With no eligible soldiers there are no bearers.
        assertEquals(0, WarStandardPolicy.bearerCount(5, 0));
        assertTrue(WarStandardPolicy.isEligible(SoldierKind.WARRIOR) && WarStandardPolicy.isEligible(SoldierKind.RAIDER)
                && WarStandardPolicy.isEligible(SoldierKind.GUARD));
        assertFalse(WarStandardPolicy.isEligible(SoldierKind.ARCHER));
    }
}
