/*
 * Decides whether a new village stays clear, is occupied, or becomes a peaceful Mongol village,
 * and sizes a peaceful village's population.
 */
package com.zalrerix.mongolians.core;

import java.util.Random;

public final class VillageDispositionPolicy {

    private VillageDispositionPolicy() {
    }

    public static Disposition choose(
            boolean sandyVillage,
            boolean peacefulEnabled,
            double peacefulChance,
            boolean occupiedEnabled,
            double occupiedChance,
            Random random
    ) {
        // One roll serves both checks. Peaceful takes [0, p) only for sandy villages with the
        // feature on, and occupied takes the next band up to p + o. With p 0.20 and o 0.15, a roll
        // of 0.10 is peaceful, 0.30 occupied and 0.50 clear, while a non-sandy village is occupied
        // only on rolls below 0.15.
        double roll = random.nextDouble();
        double peacefulThreshold = sandyVillage && peacefulEnabled ? clampChance(peacefulChance) : 0.0D;
        if (roll < peacefulThreshold) {
            return Disposition.PEACEFUL_MONGOL;
        }

        double occupiedThreshold = peacefulThreshold + clampChance(occupiedChance);
        if (occupiedEnabled && roll < Math.min(1.0D, occupiedThreshold)) {
            return Disposition.OCCUPIED;
        }
        return Disposition.CLEAR;
    }

    public static int peacefulCivilianCount(Random random) {
        // Gives between 3 and 6 civilians, inclusive.
        return 3 + random.nextInt(4);
    }

    public static int peacefulGuardCount() {
        return 2;
    }

    public static int peacefulGolemCount() {
        return 1;
    }

    private static double clampChance(double chance) {
        return Math.max(0.0D, Math.min(1.0D, chance));
    }

    public enum Disposition {
        CLEAR,
        OCCUPIED,
        PEACEFUL_MONGOL
    }
}
