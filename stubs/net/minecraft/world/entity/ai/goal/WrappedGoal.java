// Stand-in for Minecraft's WrappedGoal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

/** A goal as its selector holds it: with a priority and whether it runs. */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public int getPriority() { return priority; }
    public Goal getGoal() { return goal; }
    public boolean isRunning() { return running; }

    /** Whether this goal may take a flag that the other holds: the other yields and is less urgent. */
    public boolean canBeReplacedBy(WrappedGoal other) { return goal.isInterruptable() && other.priority < priority; }

    void start() {
        if (!running) { running = true; goal.start(); }
    }

    void stop() {
        if (running) { running = false; goal.stop(); }
    }

    @Override
    public String toString() { return "[" + priority + "] " + goal + (running ? " (running)" : ""); }
}
