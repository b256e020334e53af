/*
 * Maps difficulty to an offset that InvasionPlanner adds to both ends of its soldier-count range.
 * PEACEFUL plans end before the offset is read.
 */
package com.zalrerix.mongolians.core;

public enum DifficultyBand {
    PEACEFUL(-1_000),
    EASY(-1),
    NORMAL(0),
    HARD(2);

    private final int sizeAdjustment;

    DifficultyBand(int sizeAdjustment) {
        this.sizeAdjustment = sizeAdjustment;
    }

    public int sizeAdjustment() {
        return sizeAdjustment;
    }
}
