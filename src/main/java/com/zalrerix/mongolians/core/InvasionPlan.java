/*
 * Holds the result of planning: whether Genghis comes, plus the ordered soldier kinds, fixed once
 * built.
 */
package com.zalrerix.mongolians.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InvasionPlan {
    private final boolean includesGenghis;
    private final List<SoldierKind> soldiers;

    public InvasionPlan(boolean includesGenghis, List<SoldierKind> soldiers) {
        this.includesGenghis = includesGenghis;
        // The list is copied, so later changes by the caller don't reach the plan, and it is
        // wrapped, so the list soldiers() returns can't be changed.
        this.soldiers = Collections.unmodifiableList(new ArrayList<>(soldiers));
    }

    public boolean includesGenghis() {
        return includesGenghis;
    }

    public List<SoldierKind> soldiers() {
        return soldiers;
    }

    /**
     * Genghis counts as one member, so a Genghis-only level 0 plan has size 1.
     */
    public int totalSize() {
        return soldiers.size() + (includesGenghis ? 1 : 0);
    }
}
