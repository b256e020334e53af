/*
 * Tracks how long an invading group has made no progress, counted in steps of
 * SAMPLE_INTERVAL_TICKS. recordSample updates the count after each check, shouldRecover says when
 * to try to get unstuck, and shouldDespawn says when to give up.
 */
package com.zalrerix.mongolians.core;

public final class InvasionActivityPolicy {

    public static final int SAMPLE_INTERVAL_TICKS = 100;

    public static final int RECOVERY_INTERVAL_TICKS = 1_200;

    public static final int STALL_TIMEOUT_TICKS = 6_000;

    public static final long RETRY_DELAY_TICKS = 12_000L;

    public static final double MIN_MOVEMENT_SQR = 4.0D;

    public static final double MIN_APPROACH_DISTANCE = 2.0D;

    private InvasionActivityPolicy() {
    }

    /**
     * Any movement, closing of distance or combat resets the count to 0. Otherwise the count grows
     * by 100 and stops at 6_000, and negative input counts as 0.
     */
    public static int recordSample(int currentStalledTicks, boolean moved, boolean closedDistance, boolean combatActive) {
        if (moved || closedDistance || combatActive) {
            return 0;
        }

        int normalized = Math.max(0, currentStalledTicks);
        if (normalized >= STALL_TIMEOUT_TICKS) {
            return STALL_TIMEOUT_TICKS;
        }
        return Math.min(STALL_TIMEOUT_TICKS, normalized + SAMPLE_INTERVAL_TICKS);
    }

    public static boolean shouldRecover(int stalledTicks) {
        // With the count growing by 100, recovery fires at 1_200, 2_400, 3_600 and 4_800. 6_000 is
        // left out here because shouldDespawn takes over at that point.
        return stalledTicks > 0 && stalledTicks < STALL_TIMEOUT_TICKS && stalledTicks % RECOVERY_INTERVAL_TICKS == 0;
    }

    public static boolean shouldDespawn(int stalledTicks) {
        return stalledTicks >= STALL_TIMEOUT_TICKS;
    }
}
