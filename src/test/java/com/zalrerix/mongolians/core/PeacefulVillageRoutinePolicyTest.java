/*
 * Pins the civilian's daily schedule, which wraps the time of day into one 24000-tick day. It also
 * pins the wander radius for each activity, the leash distances for civilians and guards, and the
 * guard patrol radius by day and night.
 */
package com.zalrerix.mongolians.core;

import static com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy.CivilianActivity.MORNING;
import static com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy.CivilianActivity.REST;
import static com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy.CivilianActivity.RETURN_HOME;
import static com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy.CivilianActivity.SOCIALIZE;
import static com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy.CivilianActivity.WORK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class PeacefulVillageRoutinePolicyTest {
    @Test
    void activityFollowsTheTimeOfDayModuloADay() {
        // The boundaries are 2000, 9000, 11000 and 12000. 26500 wraps to 2500, which is WORK, and
        // -1 wraps to 23999, which is REST.
        long[] times = {0, 1_999, 2_000, 8_999, 9_000, 10_999, 11_000, 11_999, 12_000, 23_999, 26_500, -1};
        var expected = List.of(MORNING, MORNING, WORK, WORK, SOCIALIZE, SOCIALIZE, RETURN_HOME, RETURN_HOME, REST, REST, WORK, REST);
        for (int i = 0; i < times.length; i++) {
            assertEquals(expected.get(i), PeacefulVillageRoutinePolicy.civilianActivity(times[i]), "time " + times[i]);
        }
        assertEquals(10, PeacefulVillageRoutinePolicy.civilianRadius(WORK));
        assertEquals(6, PeacefulVillageRoutinePolicy.civilianRadius(SOCIALIZE));
        assertEquals(5, PeacefulVillageRoutinePolicy.civilianRadius(RETURN_HOME));
    }

    @Test
    void returnThresholdsAndGuardRadius() {
        // Inputs are squared distances. A civilian returns only beyond 22 squared (484), and a
        // guard only beyond 24 squared (576).
        assertFalse(PeacefulVillageRoutinePolicy.shouldReturnCivilian(22 * 22));
        assertTrue(PeacefulVillageRoutinePolicy.shouldReturnCivilian(22 * 22 + 0.1));
        assertFalse(PeacefulVillageRoutinePolicy.shouldReturnGuard(24 * 24));
        assertTrue(PeacefulVillageRoutinePolicy.shouldReturnGuard(24 * 24 + 0.1));
        // Guards patrol 12 blocks before tick 12000 and 16 from 12000. At 24000 the day wraps and
        // the radius is 12 again.
        assertEquals(12, PeacefulVillageRoutinePolicy.guardPatrolRadius(11_999));
        assertEquals(16, PeacefulVillageRoutinePolicy.guardPatrolRadius(12_000));
        assertEquals(12, PeacefulVillageRoutinePolicy.guardPatrolRadius(24_000));
    }
}
