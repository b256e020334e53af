// Stand-in for Minecraft's Donkey (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A donkey: with a donkey it makes a donkey. */
public class Donkey extends AbstractHorse {
    public Donkey(EntityType<? extends Donkey> type, Level level) { super(type, level); }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        AbstractHorse child = partner instanceof Donkey ? EntityType.DONKEY.create(level, EntitySpawnReason.BREEDING) : null;
        if (child != null) setOffspringAttributes(partner, child);
        return child;
    }
}
