// Stand-in for Minecraft's Sensing (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Line-of-sight answers for one mob, remembered until its next AI step. */
public class Sensing {
    private final Mob mob;
    private final Set<Entity> seen = new HashSet<>();
    private final Set<Entity> unseen = new HashSet<>();

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() { seen.clear(); unseen.clear(); }

    public boolean hasLineOfSight(Entity other) {
        if (seen.contains(other)) return true;
        if (unseen.contains(other)) return false;
        boolean visible = mob.hasLineOfSight(other);
        (visible ? seen : unseen).add(other);
        return visible;
    }
}
