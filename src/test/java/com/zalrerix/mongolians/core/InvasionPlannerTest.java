/*
 * Pins the invasion plan across difficulty, level and size cap, and the garrison's fixed head of
 * roles. A Random that always returns 0 from nextInt makes the exact soldier lists deterministic.
 */
package com.zalrerix.mongolians.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class InvasionPlannerTest {
    @Test
    void plansByDifficultyLevelAndCap() {
        assertEquals(0, InvasionPlanner.plan(5, DifficultyBand.PEACEFUL, 16, new Random(1)).totalSize());
        // A size cap of 0 empties the plan even on Normal.
        assertEquals(0, InvasionPlanner.plan(5, DifficultyBand.NORMAL, 0, new Random(1)).totalSize());
        // Level 0 sends Genghis with no soldiers.
        InvasionPlan alone = InvasionPlanner.plan(0, DifficultyBand.HARD, 16, new Random(1));
        assertTrue(alone.includesGenghis() && alone.soldiers().isEmpty());
        for (int seed = 0; seed < 200; seed++) {
            InvasionPlan first = InvasionPlanner.plan(1, DifficultyBand.NORMAL, 16, new Random(seed));
            assertTrue(first.includesGenghis() && first.soldiers().size() >= 2 && first.soldiers().size() <= 4);
            assertTrue(first.soldiers().stream().allMatch(k -> k == SoldierKind.WARRIOR));
            int hard = InvasionPlanner.plan(1, DifficultyBand.HARD, 16, new Random(seed)).soldiers().size();
            assertTrue(hard >= 4 && hard <= 6, "hard level 1: " + hard);
            // With a cap of 3, Genghis takes one slot, leaving two soldiers.
            assertEquals(2, InvasionPlanner.plan(3, DifficultyBand.NORMAL, 3, new Random(seed)).soldiers().size(), "capped at maxSize - 1");
            List<SoldierKind> garrison = InvasionPlanner.garrison(10, new Random(seed));
            assertTrue(garrison.size() >= 4 && garrison.size() <= 7);
            // The garrison always opens with one warrior, archer, raider and guard in that order.
            assertEquals(List.of(SoldierKind.WARRIOR, SoldierKind.ARCHER, SoldierKind.RAIDER, SoldierKind.GUARD), garrison.subList(0, 4));
            // Levels 4 to 12 must always include an archer, a raider and a guard.
            List<SoldierKind> late = InvasionPlanner.plan(4 + seed % 9, DifficultyBand.NORMAL, 32, new Random(seed)).soldiers();
            assertTrue(late.containsAll(List.of(SoldierKind.ARCHER, SoldierKind.RAIDER, SoldierKind.GUARD)), "late roles: " + late);
        }
        Random warriorsOnly = new Random() {
            @Override public int nextInt(int bound) { return 0; }
        };
        SoldierKind w = SoldierKind.WARRIOR;
        assertEquals(List.of(w, w, w, w, w, w), InvasionPlanner.plan(3, DifficultyBand.NORMAL, 16, warriorsOnly).soldiers());
        // From level 4 the three roles come first, followed by four warriors, so seven soldiers in
        // all.
        assertEquals(List.of(SoldierKind.ARCHER, SoldierKind.RAIDER, SoldierKind.GUARD, w, w, w, w),
                InvasionPlanner.plan(4, DifficultyBand.NORMAL, 16, warriorsOnly).soldiers(), "roles forced from level 4");
        // A garrison of 2 keeps only the first two roles of the fixed head.
        assertEquals(List.of(SoldierKind.WARRIOR, SoldierKind.ARCHER), InvasionPlanner.garrison(2, new Random(1)));
        assertTrue(InvasionPlanner.garrison(0, new Random(1)).isEmpty());
    }
}
