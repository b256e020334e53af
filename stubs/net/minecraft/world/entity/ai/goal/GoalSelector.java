// Stand-in for Minecraft's GoalSelector (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs a mob's goals by priority (lower number first). Each tick: running goals whose
 * canContinueToUse() fails stop; then each idle goal, most urgent first, starts when canUse()
 * and every flag it needs is free or held by a less urgent interruptable goal (which is
 * stopped); then every running goal ticks.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    /** Stops and removes every entry of this goal; a null or unknown goal is ignored. */
    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (!filter.test(wrapped.getGoal())) continue;
            if (wrapped.isRunning()) stopGoal(wrapped);
            goals.remove(wrapped);
        }
    }

    public Set<WrappedGoal> getAvailableGoals() { return new java.util.LinkedHashSet<>(goals); }

    private void stopGoal(WrappedGoal wrapped) {
        wrapped.stop();
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }

    private boolean flagsAvailableFor(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != wrapped && !holder.canBeReplacedBy(wrapped)) return false;
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) stopGoal(wrapped);
        }
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.isRunning() || !goals.contains(wrapped) || !flagsAvailableFor(wrapped)) continue;
            if (!wrapped.getGoal().canUse()) continue;
            for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder != wrapped) stopGoal(holder);
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.isRunning() && goals.contains(wrapped)) wrapped.getGoal().tick();
        }
    }
}
