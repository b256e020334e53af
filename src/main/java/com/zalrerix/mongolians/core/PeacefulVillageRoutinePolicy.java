/*
 * Sets the daily routine of peaceful village civilians and guards from a day-time tick count.
 * civilianActivity splits the day into five phases, and civilianRadius and guardPatrolRadius turn
 * a phase into a wander radius. The shouldReturn checks compare squared distance against a fixed
 * limit, so callers need no square root.
 */
package com.zalrerix.mongolians.core;

public final class PeacefulVillageRoutinePolicy {

    public static final int DAY_TICKS = 24_000;

    public static final int DECISION_INTERVAL_TICKS = 80;

    public static final int DECISION_JITTER_TICKS = 41;

    public static final int CIVILIAN_WORK_RADIUS = 10;

    public static final int CIVILIAN_SOCIAL_RADIUS = 6;

    public static final int CIVILIAN_HOME_RADIUS = 5;

    public static final int CIVILIAN_MAX_DISTANCE = 22;

    public static final int GUARD_DAY_PATROL_RADIUS = 12;

    public static final int GUARD_NIGHT_PATROL_RADIUS = 16;

    public static final int GUARD_MAX_DISTANCE = 24;

    private PeacefulVillageRoutinePolicy() {
    }

    public static CivilianActivity civilianActivity(long dayTime) {
        // Time wraps each day, so 25_500 becomes 1_500 and reads as MORNING, and -1_000 becomes
        // 23_000 and reads as REST.
        int time = normalizedDayTime(dayTime);
        if (time < 2_000) {
            return CivilianActivity.MORNING;
        }
        if (time < 9_000) {
            return CivilianActivity.WORK;
        }
        if (time < 11_000) {
            return CivilianActivity.SOCIALIZE;
        }
        if (time < 12_000) {
            return CivilianActivity.RETURN_HOME;
        }
        return CivilianActivity.REST;
    }

    public static int civilianRadius(CivilianActivity activity) {
        switch (activity) {
            case WORK:
                return CIVILIAN_WORK_RADIUS;
            case SOCIALIZE:
                return CIVILIAN_SOCIAL_RADIUS;
            // MORNING, RETURN_HOME and REST all keep civilians within the home radius of 5.
            default:
                return CIVILIAN_HOME_RADIUS;
        }
    }

    public static boolean shouldReturnCivilian(double distanceSquared) {
        // The cast makes the square a double before comparing, so any squared distance over 484
        // (22 squared) calls a civilian back.
        return distanceSquared > (double) CIVILIAN_MAX_DISTANCE * CIVILIAN_MAX_DISTANCE;
    }

    public static boolean shouldReturnGuard(double distanceSquared) {
        return distanceSquared > (double) GUARD_MAX_DISTANCE * GUARD_MAX_DISTANCE;
    }

    public static int guardPatrolRadius(long dayTime) {
        CivilianActivity activity = civilianActivity(dayTime);
        // Guards widen their patrol from 12 to 16 only during REST, which runs from 12_000 to the
        // end of the day.
        return activity == CivilianActivity.REST ? GUARD_NIGHT_PATROL_RADIUS : GUARD_DAY_PATROL_RADIUS;
    }

    public static int normalizedDayTime(long dayTime) {
        // Unlike %, floorMod gives 0 to 23_999 for negative input too.
        return Math.floorMod(dayTime, DAY_TICKS);
    }

    public enum CivilianActivity {
        MORNING,
        WORK,
        SOCIALIZE,
        RETURN_HOME,
        REST
    }
}
