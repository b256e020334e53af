/*
 * Decides how many soldiers in a group carry a war standard and which kinds may carry one. Archers
 * never qualify.
 */
package com.zalrerix.mongolians.core;

public final class WarStandardPolicy {

    private WarStandardPolicy() {
    }

    public static int bearerCount(int soldierCount, int eligibleCount) {
        int soldiers = Math.max(0, soldierCount);
        int eligible = Math.max(0, eligibleCount);
        if (soldiers < 3 || eligible == 0) {
            return 0;
        }

        // Groups of 3 to 9 get one bearer and groups of 10 or more get two, limited by the number
        // eligible, so 12 soldiers with one eligible get one bearer.
        int desired = soldiers >= 10 ? 2 : 1;
        return Math.min(desired, eligible);
    }

    public static boolean isEligible(SoldierKind kind) {
        return kind == SoldierKind.WARRIOR || kind == SoldierKind.RAIDER || kind == SoldierKind.GUARD;
    }
}
