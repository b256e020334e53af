/*
 * Pins how a village's fate is drawn from a single nextDouble. The peaceful slice is taken first
 * from zero, the occupied slice is stacked after it, and anything beyond is clear. It also checks
 * that the peaceful civilian count spans 3 to 6.
 */
package com.zalrerix.mongolians.core;

import static com.zalrerix.mongolians.core.VillageDispositionPolicy.Disposition.CLEAR;
import static com.zalrerix.mongolians.core.VillageDispositionPolicy.Disposition.OCCUPIED;
import static com.zalrerix.mongolians.core.VillageDispositionPolicy.Disposition.PEACEFUL_MONGOL;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class VillageDispositionPolicyTest {
    /**
     * A Random whose nextDouble always returns the given value, so each case lands exactly where
     * chosen.
     */
    private static Random roll(double value) {
        return new Random() {
            @Override public double nextDouble() { return value; }
        };
    }

    @Test
    void peacefulTakesTheFirstSliceOfSandyVillagesAndOccupiedTheNext() {
        assertEquals(PEACEFUL_MONGOL, VillageDispositionPolicy.choose(true, true, 0.2, true, 0.15, roll(0.1)));
        // 0.3 falls past the peaceful 0.2 but before 0.35 (0.2 + 0.15), so the village is
        // occupied. At 0.36 it is clear.
        assertEquals(OCCUPIED, VillageDispositionPolicy.choose(true, true, 0.2, true, 0.15, roll(0.3)));
        assertEquals(CLEAR, VillageDispositionPolicy.choose(true, true, 0.2, true, 0.15, roll(0.36)));
        // If either of the first two flags is false, there is no peaceful slice, and occupied then
        // starts at zero.
        assertEquals(OCCUPIED, VillageDispositionPolicy.choose(false, true, 0.2, true, 0.15, roll(0.1)));
        assertEquals(OCCUPIED, VillageDispositionPolicy.choose(true, false, 0.2, true, 0.15, roll(0.1)));
        // Without the peaceful slice, occupied covers only [0, 0.15), so a roll of 0.2 is clear.
        assertEquals(CLEAR, VillageDispositionPolicy.choose(false, true, 0.2, true, 0.15, roll(0.2)));
        // With the fourth flag false there is no occupied slice either.
        assertEquals(CLEAR, VillageDispositionPolicy.choose(true, false, 0.2, false, 0.15, roll(0.1)));
        // A peaceful chance above 1 covers every roll, including 0.99.
        assertEquals(PEACEFUL_MONGOL, VillageDispositionPolicy.choose(true, true, 1.5, true, 0.0, roll(0.99)));
        // A negative occupied chance gives no slice, so even a roll of 0.0 is clear.
        assertEquals(CLEAR, VillageDispositionPolicy.choose(false, true, 0.2, true, -1.0, roll(0.0)));
    }

    @Test
    void civilianCountSpansThreeToSix() {
        Set<Integer> counts = new TreeSet<>();
        Random random = new Random(7);
        // Two hundred draws from seed 7 must produce exactly 3, 4, 5 and 6, proving both ends are
        // reached and nothing falls outside.
        for (int i = 0; i < 200; i++) counts.add(VillageDispositionPolicy.peacefulCivilianCount(random));
        assertEquals(Set.of(3, 4, 5, 6), counts);
    }
}
