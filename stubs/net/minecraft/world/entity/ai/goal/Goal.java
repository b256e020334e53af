// Stand-in for Minecraft's Goal (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * One behaviour of a mob. The selector starts it when canUse() and its flags are free, ticks it
 * while canContinueToUse(), and stops it when that fails or a more urgent goal takes a flag.
 */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }

    public boolean isInterruptable() { return true; }

    public void start() {}

    public void stop() {}

    public boolean requiresUpdateEveryTick() { return false; }

    public void tick() {}

    public void setFlags(EnumSet<Flag> newFlags) { flags.clear(); flags.addAll(newFlags); }

    public EnumSet<Flag> getFlags() { return flags; }

    /** Entities of the class in the box, players included even if the level keeps them apart. */
    protected static <T extends Entity> List<T> findEntities(Level level, Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>(level.getEntitiesOfClass(type, box, filter));
        if (type.isAssignableFrom(Player.class)) {
            for (Player player : level.players()) {
                if (type.isInstance(player) && !found.contains(type.cast(player)) && player.getBoundingBox().intersects(box)
                        && filter.test(type.cast(player))) found.add(type.cast(player));
            }
        }
        return found;
    }

    @Override
    public String toString() { return getClass().getSimpleName(); }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
