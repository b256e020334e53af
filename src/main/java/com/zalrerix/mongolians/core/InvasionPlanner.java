/*
 * Builds invasion and garrison compositions using the caller's Random, so the same seed and call
 * order give the same result. plan() picks a soldier-count range by level, shifts it by
 * DifficultyBand, caps it, draws a count, and fills it with kinds weighted by level. For large
 * late waves it then forces in missing roles through ensureRole. garrison() instead starts with
 * one of each kind in a fixed order and fills the rest with the full weighting.
 */
package com.zalrerix.mongolians.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class InvasionPlanner {

    private InvasionPlanner() {
    }

    /**
     * PEACEFUL difficulty or a size below 1 gives an empty plan without Genghis. Level 0 or below
     * gives Genghis alone.
     */
    public static InvasionPlan plan(int invasionLevel, DifficultyBand difficulty, int maxSize, Random random) {
        if (difficulty == DifficultyBand.PEACEFUL || maxSize < 1) {
            return new InvasionPlan(false, new ArrayList<>());
        }

        int level = Math.max(0, invasionLevel);
        if (level == 0) {
            return new InvasionPlan(true, new ArrayList<>());
        }

        int minimum;
        int maximum;
        if (level == 1) {
            minimum = 2;
            maximum = 4;
        } else if (level == 2) {
            minimum = 4;
            maximum = 6;
        } else if (level == 3) {
            minimum = 6;
            maximum = 8;
        } else {
            // Beyond level 3 both ends grow by one every two levels: level 8 gives 9 to 12, and
            // from level 14 on the range stays at 10 to 15.
            minimum = 7 + Math.min(3, (level - 4) / 2);
            maximum = 10 + Math.min(5, (level - 4) / 2);
        }

        // The difficulty offset shifts both ends. The minimum never falls below 1 and the maximum
        // never below the minimum, so level 1 gives 1 to 3 on EASY and 4 to 6 on HARD.
        minimum = Math.max(1, minimum + difficulty.sizeAdjustment());
        maximum = Math.max(minimum, maximum + difficulty.sizeAdjustment());

        // One slot of maxSize is kept for Genghis, so maxSize 16 allows at most 15 soldiers and
        // maxSize 1 yields Genghis alone.
        int soldierCap = Math.max(0, maxSize - 1);
        int soldiers = Math.min(soldierCap, minimum + random.nextInt(maximum - minimum + 1));
        List<SoldierKind> composition = new ArrayList<>(soldiers);
        for (int i = 0; i < soldiers; i++) {
            if (level == 1) {
                composition.add(SoldierKind.WARRIOR);
            } else if (level == 2) {
                composition.add(weightedEarly(random));
            } else {
                composition.add(weightedFull(random));
            }
        }

        // Forces an archer, raider and guard into larger late invasions.
        if (level >= 4 && soldiers >= 4) {
            ensureRole(composition, SoldierKind.ARCHER, 0);
            ensureRole(composition, SoldierKind.RAIDER, 1);
            ensureRole(composition, SoldierKind.GUARD, 2);
        }

        return new InvasionPlan(true, composition);
    }

    public static List<SoldierKind> garrison(int maximum, Random random) {
        int cap = Math.max(0, maximum);
        if (cap == 0) {
            return new ArrayList<>();
        }
        // Draws 4 to 7 soldiers and then applies the cap, so a cap of 2 gives just a warrior and
        // an archer.
        int size = Math.min(cap, 4 + random.nextInt(4));

        List<SoldierKind> result = new ArrayList<>(size);
        SoldierKind[] required = {SoldierKind.WARRIOR, SoldierKind.ARCHER, SoldierKind.RAIDER, SoldierKind.GUARD};
        for (int i = 0; i < Math.min(size, required.length); i++) {
            result.add(required[i]);
        }
        while (result.size() < size) {
            result.add(weightedFull(random));
        }
        return result;
    }

    private static SoldierKind weightedEarly(Random random) {
        // Weights are 60% warrior, 30% archer and 10% raider.
        int roll = random.nextInt(10);
        if (roll < 6) {
            return SoldierKind.WARRIOR;
        }
        if (roll < 9) {
            return SoldierKind.ARCHER;
        }
        return SoldierKind.RAIDER;
    }

    private static SoldierKind weightedFull(Random random) {
        // Weights are 40% warrior, 25% archer, 20% raider and 15% guard.
        int roll = random.nextInt(100);
        if (roll < 40) {
            return SoldierKind.WARRIOR;
        }
        if (roll < 65) {
            return SoldierKind.ARCHER;
        }
        if (roll < 85) {
            return SoldierKind.RAIDER;
        }
        return SoldierKind.GUARD;
    }

    /**
     * Does nothing if the kind is already present or the list is empty. The index is clamped to
     * the last slot, and moves on past soldiers that are the only one of their kind, so an earlier
     * forced role is never overwritten.
     */
    private static void ensureRole(List<SoldierKind> composition, SoldierKind kind, int fallbackIndex) {
        if (!composition.contains(kind) && !composition.isEmpty()) {
            int slot = Math.min(fallbackIndex, composition.size() - 1);
            // If the kind is missing from four or more soldiers, at most three kinds fill them, so
            // some kind is duplicated and the walk reaches it within one lap. For example, forcing
            // RAIDER at index 1 in [WARRIOR, ARCHER, WARRIOR, WARRIOR] skips the lone archer and
            // replaces the warrior at index 2.
            for (int i = 0; i < composition.size() && Collections.frequency(composition, composition.get(slot)) < 2; i++) {
                slot = (slot + 1) % composition.size();
            }
            composition.set(slot, kind);
        }
    }
}
